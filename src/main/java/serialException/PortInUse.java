/*
 * Exception keeping a resource bundle; toString gives the text under one fixed key, and getMessage
 * stays null.
 */
package serialException;

import helper.BaseVolume;

import java.util.ResourceBundle;

public class PortInUse extends Exception {

	private static final long serialVersionUID = 1L;

	private ResourceBundle rs;

	public PortInUse(ResourceBundle rs) {
		this.rs = rs;
	}

	@Override
	public String toString() {

        return BaseVolume.getTextByKey("chuankou_dk_zhanyong", rs);
    }
}
