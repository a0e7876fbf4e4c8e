/*
 * Checks ImageHandler against small synthetic images whose left and right halves have different
 * colours, asserting sizes and sampled pixels. The import test starts answerChooser before each
 * importImage call, so the dialog opened by that call is approved or cancelled from a background
 * thread. The screen tests need a real display.
 */
package com.lanvirix.vimage.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageHandlerTest {
	private static final Color RED = new Color(255, 0, 0);
	private static final Color BLUE = new Color(0, 0, 255);
	private static final Color GREEN = new Color(0, 200, 0);

	/**
	 * Gives each test a fresh folder that is deleted afterwards.
	 */
	@Rule
	public TemporaryFolder temporaryFolder = new TemporaryFolder();

	@Test
	public void importsThePickedImageNullWhenCancelledAndRefusesAnUnreadableOne() throws Exception {
		File file = temporaryFolder.newFile("picked.tif");
		ImageIO.write((BufferedImage) image(30, 20, RED, RED).getImage(), "tif",
				file);
		answerChooser(file);
		ImageIcon imported = ImageHandler.importImage();
		assertSize(30, 20, imported);
		assertEquals(RED.getRGB(), pixel(imported, 5, 5));
		answerChooser(null);
		assertNull(ImageHandler.importImage());
		// newFile creates an empty file, so it cannot be decoded and importImage must throw
		// IOException.
		answerChooser(temporaryFolder.newFile("unreadable.png"));
		assertThrows(IOException.class, () -> ImageHandler.importImage());
	}

	@Test
	public void scalesToSizeRatioAndSpace() {
		// The expected sizes follow from the arithmetic: 99 × 0.5 = 49.5 truncates to 49 and 40 ×
		// 0.5 = 20. For scaleToSpace, 400×100 scaled by 0.5 fits as 200×50, and 100×400 scaled by
		// 0.25 fits as 25×100, keeping the aspect ratio within 200×100.
		assertSize(30, 20, ImageHandler.scaleToSize(image(99, 40, RED, RED),
				30, 20));
		assertSize(49, 20, ImageHandler.scaleToRatio(image(99, 40, RED, RED),
				0.5f));
		assertSize(200, 50, ImageHandler.scaleToSpace(
				image(400, 100, RED, RED), 200, 100));
		assertSize(25, 100, ImageHandler.scaleToSpace(
				image(100, 400, RED, RED), 200, 100));
	}

	@Test
	public void savesColoursAndTransparencyAsBlack() throws Exception {
		File saveFile = temporaryFolder.newFile("saved.png");
		// The right half is fully transparent, and x = 18 reads back black, so the alpha channel
		// is expected to be dropped on save.
		assertTrue(ImageHandler.saveImage(saveFile, "png",
				image(20, 10, BLUE, new Color(0, 0, 0, 0))));
		BufferedImage saved = ImageIO.read(saveFile);
		assertSize(20, 10, new ImageIcon(saved));
		assertEquals(BLUE.getRGB(), saved.getRGB(2, 5));
		assertEquals(Color.BLACK.getRGB(), saved.getRGB(18, 5));
		// "xyz" names no image format, so saveImage must report failure with false.
		assertFalse(ImageHandler.saveImage(temporaryFolder.newFile(), "xyz",
				image(20, 10, BLUE, BLUE)));
	}

	@Test
	public void shootsAComponentAndRefusesAnEmptyOne() {
		JLabel label = new JLabel(image(40, 20, RED, BLUE));
		label.setSize(label.getPreferredSize());
		ImageIcon shot = ImageHandler.componentShot(label);
		assertSize(40, 20, shot);
		// With a width of 40 the halves split at x = 20, so x = 5 samples red and x = 35 samples
		// blue.
		assertEquals(RED.getRGB(), pixel(shot, 5, 10));
		assertEquals(BLUE.getRGB(), pixel(shot, 35, 10));
		assertThrows(IllegalArgumentException.class,
				() -> ImageHandler.componentShot(new JLabel()));
	}

	@Test
	public void shootsARegionAndTheFullScreen() throws Exception {
		JWindow window = new JWindow();
		window.getContentPane().setBackground(GREEN);
		window.setBounds(50, 50, 100, 80);
		window.setVisible(true);
		try {
			// Waits for the undecorated window to be painted before the screen is captured.
			new Robot().delay(1000);
			// The region from (60,60) to (100,90) lies inside the window, which spans 50–150 by
			// 50–130. Sample (20,15) is screen point (80,75).
			ImageIcon shot = ImageHandler.screenShot(60, 60, 40, 30);
			assertSize(40, 30, shot);
			assertEquals(GREEN.getRGB(), pixel(shot, 20, 15));
		} finally {
			// Disposing in finally removes the window even when an assertion fails.
			window.dispose();
		}
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		assertSize(screenSize.width, screenSize.height,
				ImageHandler.fullScrenShot());
	}

	@Test
	public void turnsColoursBlackAndWhiteGrayAndDotted() {
		ImageIcon colours = image(20, 10, new Color(200, 180, 160),
				new Color(60, 40, 20));
		ImageIcon blackAndWhite = ImageHandler.blackAndWhite(colours);
		for (int x = 0; x < 20; x++) {
			int rgb = pixel(blackAndWhite, x, 5);
			// Every pixel of the row must be pure black or pure white, with no intermediate value.
			assertTrue(rgb == Color.BLACK.getRGB()
					|| rgb == Color.WHITE.getRGB());
		}
		ImageIcon gray = ImageHandler.grayImage(colours);
		Color light = new Color(pixel(gray, 2, 5));
		Color dark = new Color(pixel(gray, 18, 5));
		assertEquals(light.getRed(), light.getGreen());
		assertEquals(light.getRed(), light.getBlue());
		assertTrue(dark.getRed() < light.getRed());
		// Only the point (5,5) is checked, so the test asserts only that a uniformly red image
		// stays red there.
		assertEquals(RED.getRGB(), pixel(
				ImageHandler.dottedImage(image(20, 10, RED, RED)), 5, 5));
	}

	@Test
	public void scalesBrightnessAndClamps() {
		ImageIcon brighter = ImageHandler.setBrightness(
				image(10, 10, BLUE, new Color(100, 150, 200)), 1.5f);
		// Sample (8,2) lies in the right half. The channels scale as 100 × 1.5 = 150 and 150 × 1.5
		// = 225, while 200 × 1.5 = 300 is clamped to 255.
		assertEquals(new Color(150, 225, 255).getRGB(), pixel(brighter, 8, 2));
	}

	private static ImageIcon image(int width, int height, Color left,
			Color right) {
		BufferedImage image = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_ARGB);
		Graphics graphics = image.getGraphics();
		graphics.setColor(left);
		graphics.fillRect(0, 0, width / 2, height);
		graphics.setColor(right);
		// The right fill covers width - width/2 columns, so odd widths leave no gap: for 99, the
		// left half is 49 columns and the right half is 50.
		graphics.fillRect(width / 2, 0, width - width / 2, height);
		return new ImageIcon(image);
	}

	/**
	 * Redraws the icon into an ARGB buffer so any image type can be sampled; the result is a
	 * packed ARGB int.
	 */
	private static int pixel(ImageIcon imageIcon, int x, int y) {
		BufferedImage image = new BufferedImage(imageIcon.getIconWidth(),
				imageIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		image.getGraphics().drawImage(imageIcon.getImage(), 0, 0, null);
		return image.getRGB(x, y);
	}

	private static void assertSize(int width, int height, ImageIcon imageIcon) {
		assertEquals(width, imageIcon.getIconWidth());
		assertEquals(height, imageIcon.getIconHeight());
	}

	// Answers the next file dialog from another thread: picks the file, or cancels when it is null
	// or its filter hides the file.
	private static void answerChooser(final File file) {
		// Polls every 100 ms and handles only the first showing JDialog, expecting its first
		// content component to be the JFileChooser.
		new Thread(() -> {
			try {
				while (true) {
					Thread.sleep(100);
					for (Window window : Window.getWindows()) {
						if (window.isShowing() && window instanceof JDialog) {
							JFileChooser fileChooser = (JFileChooser) ((JDialog) window)
									.getContentPane().getComponent(0);
							// The chooser is driven on the Swing event thread, and invokeAndWait
							// waits until the answer has been given.
							SwingUtilities.invokeAndWait(() -> {
								if (file == null
										|| !fileChooser.getFileFilter().accept(file)) {
									fileChooser.cancelSelection();
								} else {
									fileChooser.setSelectedFile(file);
									fileChooser.approveSelection();
								}
							});
							return;
						}
					}
				}
			} catch (Exception exception) {
				throw new RuntimeException(exception);
			}
		}).start();
	}
}
