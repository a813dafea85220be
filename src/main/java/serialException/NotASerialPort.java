/*
 * Exception holding a resource bundle; its toString looks up one fixed key there, and getMessage
 * stays null.
 */
package serialException;

import helper.BaseVolume;

import java.util.ResourceBundle;

public class NotASerialPort extends Exception {

	private static final long serialVersionUID = 1L;
	private ResourceBundle rs;
	
	public NotASerialPort(ResourceBundle rs){
		
		this.rs = rs;
	}
	
	@Override
	public String toString() {
		
		return BaseVolume.getTextByKey("chuankou_duankou", rs);
	}
}
