/*
 * Exchanges a device serial for an authorization code with a license server over a TCP socket.
 * onlineAuthorization makes a fresh instance, resolves the host, calls connect to open the socket
 * and check the server's greeting, then register to send a framed request and parse the reply. It
 * maps each outcome to a RegStatus inside a RegisterException. The socket and its streams are
 * per-instance state that connect creates, register uses and close releases in a finally block.
 */
package net.obvaria.license;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * 客户端在线注册到注册服务器获取授权码
 *
 */
public class FSRegister {

	private Socket socket;
	private OutputStream os;
	private InputStream is;
	public static final String LICENSE_SERVER_HOST = "license-server.example";
	public static final int LICENSE_SERVER_PORT = 18080;

	/**
	 * Private, so instances exist only inside onlineAuthorization.
	 */
	private FSRegister() {
	}

	/**
	 * One read of up to 128 bytes must equal the greeting exactly; a partial or different reply
	 * gives false, which onlineAuthorization reports as REG_BLACKLIST.
	 */
	boolean connect(String host, int port) throws IOException {
		if(host==null || host.length()==0){
			throw new IllegalArgumentException("host is null");
		}
		socket = new Socket(host, port);
		os = socket.getOutputStream();
		is = socket.getInputStream();
		byte[] responseData = new byte[128];
		
		int count = is.read(responseData);
		if (count > 0) {
			String connectreturnstr = new String(responseData, 0, count);
			if (connectreturnstr.equals("Connect Success!")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * result and authorization are one-element output arrays. Returns 0 on success, 1 if the
	 * stream ended, 2 if the reply has fewer than 19 bytes, and 3 on a nonzero status digit, which
	 * is left in result[0].
	 */
	int register(String serial, int[] result, String[] authorization) throws IOException  {
		if(socket == null){
			throw new IllegalArgumentException("socket must not be null,must call registerConnect firstly");
		}
		ByteArrayOutputStream msg = new ByteArrayOutputStream();
		msg.write("obvaria".getBytes());
		// The header is 26 bytes: "obvaria" (6), length (10), "31" (2) and serial length (8). For a
		// 32-char serial the total is 58, sent as "0000000058".
		long packlength = serial.length() + 26;
	
		// The total length is zero-padded to ten digits and "31" follows it directly; the serial
		// length then uses eight digits.
		msg.write(String.format("%010d31", packlength).getBytes());
		msg.write(String.format("%08d", serial.length()).getBytes());
		msg.write(serial.getBytes());

		os.write(msg.toByteArray());
		os.flush();

		byte[] responseData = new byte[1024];
		// The reply is parsed from this single read of at most 1024 bytes.
		int count = is.read(responseData);
		if (count < 0) {
			return 1;
		}
		if (count < 19) {
			return 2;
		}
		// The status is one ASCII digit at byte 18, so '0' gives 0 and '3' gives 3.
		result[0] = responseData[18] - '0';
		if (result[0] == 0) { // TODO 直接判等号可能不合逻辑
								// success
			authorization[0] = new String(responseData, 27, count - 27);
			return 0;
		}
		return 3;
	}

	/**
	 * Because this runs in a finally block, a RuntimeException thrown here replaces any exception
	 * already leaving onlineAuthorization.
	 */
	void close(){
		try {
			if(is != null){
				is.close();
			}
			if(os != null){
				os.close();
			}
			if(socket != null){
				socket.close();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
	}
	/**
	 * 根据给出的序列号,向授权服务器请求授权,返回授权码,授权失败时抛出异常
	 * @param encryptionSerial 授权使用的本机序列号
	 * @param host 授权服务器地址
	 * @param port 授权服务器端口
	 * @return 授权码
	 */
	public static String onlineAuthorization(String encryptionSerial,String host,int port) throws RegisterException{
		FSRegister register =new FSRegister();
		try {
			// Resolving first hands connect a numeric address; an unknown host ends up wrapped in
			// a RegisterException.
			InetAddress address = InetAddress.getByName(host);
			if (register.connect(address.getHostAddress(),port)) { 
				int[] result = new int[1];
				String[] authorization = new String[1];
				int retval = register.register(encryptionSerial, result, authorization);

				if (retval == 1 || retval == 2) {
					throw new RegisterException(RegStatus.REG_DATA_ERR);// 接收数据错误
				}
				if (retval == 3) {
					// Status 3 means the device limit was reached; any other nonzero status is
					// treated as an invalid serial.
					if (result[0] == 3) {
						throw new RegisterException(RegStatus.REG_REACH_UPLIMIT);// 注册设备达到上限
					} else {
						throw new RegisterException(RegStatus.REG_INVALID_SERIAL);// 无效序列号
					}
				}
	
				if (retval == 0){ // TODO 直接判等号可能不合逻辑 success
					return authorization[0];
				}else {
					throw new RegisterException(RegStatus.REG_UNKNOW_ERROR);
				}
			} else{
				throw new RegisterException(RegStatus.REG_BLACKLIST);// 黑名单已被限制
			}
		} catch (RegisterException e) {
			throw e;
		} catch (Exception e) {
			throw new RegisterException(e);
		}finally{
			register.close();
		}
	}
	/**
	 * 根据给出的序列号,向授权服务器请求授权,返回授权码,授权失败时抛出异常
	 * <p>调用本方法将连接到默认的授权服务器{@link #LICENSE_SERVER_HOST},端口{@link #LICENSE_SERVER_PORT}
	 * @param encryptionSerial 授权使用的本机序列号
	 * @return 授权码
	 */
	public static String onlineAuthorization(String encryptionSerial) throws RegisterException {
		return onlineAuthorization(encryptionSerial,LICENSE_SERVER_HOST,LICENSE_SERVER_PORT);
	}
}
