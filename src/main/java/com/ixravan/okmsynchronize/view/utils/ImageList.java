package com.ixravan.okmsynchronize.view.utils;

import javax.swing.ImageIcon;

/**
 * The window's images by key; each key names a PNG of the images folder.
 */
public class ImageList {

	public static ImageIcon getImageIcon(String key) {
		return new ImageIcon(ImageList.class.getResource("/com/ixravan/okmsynchronize/view/images/" + key + ".png"));
	}
}
