/*
 * Static helpers that load, scale, save, capture and recolour Swing image icons, each returning a
 * new icon. Scaling chains from scaleToSpace to scaleToRatio to scaleToSize. All screen captures
 * go through the Rectangle overload, which uses a Robot. Colour effects redraw the icon into a
 * BufferedImage of another type and let Java2D convert the pixels.
 */
package com.lanvirix.vimage.image;

import java.awt.AWTException;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ImageHandler {
	public static ImageIcon importImage() throws IOException {
		return importIImage("png", "jpg", "gif", "tif");
	}

	public static ImageIcon importIImage(String... extensions)
			throws IOException {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileFilter(new FileNameExtensionFilter("Image",
				extensions));
		// When the user cancels or closes the dialog, this falls through and the method returns
		// null, so callers must check for it.
		if (fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
			BufferedImage image = ImageIO.read(fileChooser.getSelectedFile());
			// ImageIO gives null when no reader can decode the file.
			if (image == null) {
				throw new IOException("Unreadable image: "
						+ fileChooser.getSelectedFile());
			}
			return new ImageIcon(image);
		}
		return null;
	}

	public static ImageIcon scaleToSize(ImageIcon imageIcon, int width,
			int height) {
		Image scaledInstance = imageIcon.getImage().getScaledInstance(width,
				height, Image.SCALE_SMOOTH);
		return new ImageIcon(scaledInstance);
	}

	public static ImageIcon scaleToRatio(ImageIcon imageIcon, float ratio) {
		// The cast truncates toward zero, so a 101-pixel width at ratio 0.5 gives 50, not 51.
		int width = (int) (imageIcon.getIconWidth() * ratio);
		int height = (int) (imageIcon.getIconHeight() * ratio);
		return scaleToSize(imageIcon, width, height);
	}

	// Fits the image inside the given space, keeping its aspect ratio
	public static ImageIcon scaleToSpace(ImageIcon imageIcon, int spaceWidth,
			int spaceHeight) {
		float sW = spaceWidth, sH = spaceHeight;
		float iW = imageIcon.getIconWidth(), iH = imageIcon.getIconHeight();
		float spaceWHrat = sW / sH;
		float imgWHrat = iW / iH;
		// The side that would overflow decides the factor. For a 400x300 space (ratio 1.33) and an
		// 800x400 image (ratio 2.0), the image is wider, so the factor is 400/800 = 0.5, giving
		// 400x200. A 300x600 image (ratio 0.5) instead uses 300/600 = 0.5, giving 150x300.
		return scaleToRatio(imageIcon, (imgWHrat > spaceWHrat) ? (sW / iW)
				: (sH / iH));
	}

	public static boolean saveImage(File saveFile, String saveType,
			ImageIcon imageIcon) throws IOException {
		// TYPE_INT_RGB has no alpha channel, so transparent areas are saved as black, the buffer's
		// initial pixel value.
		BufferedImage bufferedImage = new BufferedImage(
				imageIcon.getIconWidth(), imageIcon.getIconHeight(),
				BufferedImage.TYPE_INT_RGB);
		Graphics graphics = bufferedImage.getGraphics();
		graphics.drawImage(imageIcon.getImage(), 0, 0, null);
		// ImageIO.write returns false rather than throwing when no writer exists for saveType.
		return ImageIO.write(bufferedImage, saveType, saveFile);
	}

	public static ImageIcon componentShot(JComponent component) {
		BufferedImage bufferedImage = new BufferedImage(
				component.getWidth(), component.getHeight(),
				BufferedImage.TYPE_INT_RGB);
		// Uses the component's current size; a component that has not been laid out has zero size,
		// and BufferedImage rejects that with an IllegalArgumentException.
		component.paint(bufferedImage.getGraphics());
		return new ImageIcon(bufferedImage);
	}

	public static ImageIcon screenShot(Rectangle rectangle) throws AWTException {
		System.out.println(rectangle.x + " " + rectangle.y + " "
				+ rectangle.width + " " + rectangle.height);
		Robot robot = new Robot();
		// The rectangle is in screen coordinates; an empty width or height makes
		// createScreenCapture throw IllegalArgumentException.
		BufferedImage screen = robot.createScreenCapture(rectangle);
		return new ImageIcon(screen);
	}

	public static ImageIcon screenShot(int x, int y, int width, int height)
			throws AWTException {
		Rectangle rectangle = new Rectangle(x, y, width, height);
		return screenShot(rectangle);
	}

	public static ImageIcon screenShot(int width, int height)
			throws AWTException {
		return screenShot(0, 0, width, height);
	}

	public static ImageIcon fullScrenShot() throws AWTException {
		// Covers the default toolkit's screen size starting at the origin.
		Rectangle rectangle = new Rectangle(Toolkit.getDefaultToolkit()
				.getScreenSize());
		return screenShot(rectangle);
	}

	/**
	 * The conversion happens in drawImage, so the target type alone selects the effect: one-bit,
	 * grayscale or a fixed indexed palette.
	 */
	private static ImageIcon colorMod(ImageIcon imageIcon, int type) {
		BufferedImage bufferedImage = new BufferedImage(
				imageIcon.getIconWidth(), imageIcon.getIconHeight(), type);
		Graphics graphics = bufferedImage.getGraphics();
		graphics.drawImage(imageIcon.getImage(), 0, 0, null);
		return new ImageIcon(bufferedImage);
	}

	public static ImageIcon blackAndWhite(ImageIcon imageIcon) {
		return colorMod(imageIcon, BufferedImage.TYPE_BYTE_BINARY);
	}

	public static ImageIcon grayImage(ImageIcon imageIcon) {
		return colorMod(imageIcon, BufferedImage.TYPE_BYTE_GRAY);
	}

	public static ImageIcon dottedImage(ImageIcon imageIcon) {
		return colorMod(imageIcon, BufferedImage.TYPE_BYTE_INDEXED);
	}

	public static ImageIcon setBrightness(ImageIcon imageIcon, float brightnessFactor) {
		BufferedImage image = new BufferedImage(imageIcon.getIconWidth(),
				imageIcon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics graphics = image.getGraphics();
		graphics.drawImage(imageIcon.getImage(), 0, 0, null);
		// One factor with zero offset multiplies every colour component, and results are clamped
		// to 0 to 255. For example, factor 1.5 turns 100 into 150 and 200 into 255.
		RescaleOp op = new RescaleOp(brightnessFactor, 0.0f, null);
		op.filter(image, image);
		return new ImageIcon(image);
	}
}
