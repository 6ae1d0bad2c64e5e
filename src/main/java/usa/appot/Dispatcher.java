package usa.appot;

final class Dispatcher  {
	private Dispatcher() {
	}

	Dispatcher(byte b) {
		this();
	}

	/**
	 * Reads the opcode and its arguments in wire order. It writes an error marker, then any
	 * result.
	 */
	public static Output dispatch(Input in, IAppot server) throws ProtocolException {
		Output out = new Output();
		int opCodeInt = in.buffer.getInt();
		if(opCodeInt == Opcode.IAppot$showlogo.code){
			try {
				server.showLogo();
				out.writeError(null);
			} catch (Throwable e) {
				out.writeError(e);
			}
		} else if (opCodeInt == Opcode.IAppot$recommend.code) {
			 // recommend carries one string argument. It is read to keep the wire order but is not
			 // used.
			 in.readString();
			try {
				server.recommend();
				out.writeError(null);
			} catch (Throwable e) {
				out.writeError(e);
			}
		} 
		else if (opCodeInt == Opcode.IAppot$checkClientInstall.code) {
			try {
  				// checkClientInstall only answers "no error". Its reply confirms that the service
  				// is reachable.
  				out.writeError(null);
			} catch (Throwable e) {
				out.writeError(e);
			}
			
		}
		else if (opCodeInt == Opcode.IAppot$askPermission.code) {
			String permissionType = in.readString();
			int count = in.buffer.getInt();
			String[] args;
			// A count of -1 means a null argument array. Any other count is the number of strings
			// that follow.
			if (count == -1)
				args = null;
			else {
				args = new String[count];
				for (int i = 0; i < count; i++) {
					args[i] = in.readString();
				}
			}
			try {
				boolean granted = server.askPermission(permissionType, args);
				out.writeError(null);
				try {
					// The result is sent as an int: 1 for granted, 0 for denied. It comes after
					// the no-error marker.
					out.buffer.putInt(granted ? 1 : 0);
				} catch (Throwable e) {
					throw new ProtocolException(e);
				}
			} catch (Throwable e) {
				out.writeError(e);
			}
		} else if (opCodeInt == Opcode.IAppot$getFakeDeviceId.code) {
			try {
				String deviceId = server.getFakeDeviceId();
				out.writeError(null);
				out.writeString(deviceId);
			} catch (Throwable e) {
				out.writeError(e);
			}
		} else {
			// The exception leaves the method, so no reply frame is written.
			throw new ProtocolException("unknown method" + opCodeInt);
		}
		return out;
	}
	
}
