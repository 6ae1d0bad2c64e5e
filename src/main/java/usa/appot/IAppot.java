package usa.appot;

/**
 * The calls a client can make over the socket. Opcode assigns each one its number.
 */
public interface IAppot {
	void showLogo();
	boolean askPermission(String permissionType, String[] args);
	void recommend();
	String getFakeDeviceId();
}
