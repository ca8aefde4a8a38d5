/*
 * Holds one disconnect reason code, from 0 to 4, starting at disconnectIdle; setDisconnType stores
 * any int without checking it.
 */
package cn.sollarix.component.ble;

class BleDisconnType {
	/*断开类型*/
	public static final int disconnectIdle = 0;  /*断开空闲，没有断开设备*/
	public static final int userDisconnect = 1;  /*手机app断开*/
	public static final int deleteDisconnect = 2;/*手机app断开并删除*/
	public static final int lossDisconnect = 3;  /*手机app链接丢失*/
	public static final int reConnectFail = 4;  /*重连失败，重置*/
	
	private int disconnType = disconnectIdle;
	
	public int getDisconnType(){
		return this.disconnType;
	}
	
	public void setDisconnType(int type){
		this.disconnType = type;
	}
}
