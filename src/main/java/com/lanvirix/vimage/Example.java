/*
 * Demonstrates ImageHandler end to end: it asks the user for an image, stops if none is chosen,
 * fits it into a 200 by 100 box, then writes processed variants, a label snapshot and a
 * full-screen shot as PNG files into the folder named by the first argument, printing each saved
 * path.
 */
package com.lanvirix.vimage;

import java.awt.AWTException;
import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import com.lanvirix.vimage.image.ImageHandler;

public class Example {
	public static void main(String[] arguments) throws IOException,
			AWTException {
		ImageIcon imageIcon = ImageHandler.importImage();
		if (imageIcon == null) {
			System.out.println("No image was chosen.");
			return;
		}
		// At least one argument is required, or this throws ArrayIndexOutOfBoundsException; mkdirs
		// also creates missing parents and does nothing if the folder exists.
		File folder = new File(arguments[0]);
		folder.mkdirs();
		ImageIcon fitted = ImageHandler.scaleToSpace(imageIcon, 200, 100);
		save(folder, "fitted.png", fitted);
		save(folder, "gray.png", ImageHandler.grayImage(fitted));
		save(folder, "black-and-white.png",
				ImageHandler.blackAndWhite(fitted));
		save(folder, "dotted.png", ImageHandler.dottedImage(fitted));
		save(folder, "brighter.png", ImageHandler.setBrightness(fitted, 1.5f));
		JLabel label = new JLabel(fitted);
		// A new label has zero size, and componentShot rejects an empty component, as the test
		// shows.
		label.setSize(label.getPreferredSize());
		save(folder, "label.png", ImageHandler.componentShot(label));
		save(folder, "screen.png", ImageHandler.fullScrenShot());
	}

	private static void save(File folder, String fileName, ImageIcon imageIcon)
			throws IOException {
		File saveFile = new File(folder, fileName);
		// saveImage returns false when it writes nothing, for example for an unknown format, so
		// only files actually written are printed.
		if (ImageHandler.saveImage(saveFile, "png", imageIcon)) {
			System.out.println(saveFile.getPath());
		}
	}
}
