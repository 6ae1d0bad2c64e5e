package usa.appot;

/**
 * op code, related to the services method
 */

enum Opcode {
	/**
	 * These numbers are the opcodes on the wire. Changing them breaks existing clients.
	 */
	IAppot$showlogo(0),
	IAppot$recommend(1),
	IAppot$checkClientInstall(2),
	IAppot$askPermission(3),
	IAppot$getFakeDeviceId(4),
	____end(5);
	int code;
	Opcode(int code){
		this.code = code;
	}
}
