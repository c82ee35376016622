/*
 * Copies image files from the given paths into the project's resource folder and registers each
 * copy as a project image. execute turns the JSON array parameter paths into a string list and
 * passes it to copyImages. It reports success only when every path produced an image, otherwise
 * partial(462), and returns the created images in both cases. copyImages handles the files one at
 * a time: a file that breaks a limit is skipped without a report, and a file that raises one of
 * the caught exceptions is reported while the loop goes on with the next path.
 */
package com.dravera.visu.logic.commands.project;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.dravera.visu.common.constants.ApplicationPaths;
import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.exceptions.InvalidImageFormatException;
import com.dravera.visu.common.exceptions.SimpleException;
import com.dravera.visu.common.utils.ImageUtils;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.model.model.ImageElement;
import com.dravera.visu.model.model.Project;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.xml.sax.SAXException;

public final class ImportImagesCommand extends ProjectCommand {

	// -- private constants ---------------------------------------------------

	private static final String JPG = "jpg";
	private static final String JPEG = "jpeg";
	public static final String PNG = "png";
	public static final String GIF = "gif";
	private static final String BMP = "bmp";
	private static final String SVG = "svg";
	private static final String ICO = "ico";

	/**
	 * checkExtension lowercases the extension before the lookup, so both PNG and png are accepted.
	 */
	private static final List<String> SUPPORTED_EXTENSIONS = Arrays.asList(JPG, JPEG, PNG, GIF, BMP, SVG, ICO);

	// -- constructors --------------------------------------------------------

	public ImportImagesCommand(VisuAction action, UUID messageId, ProjectController controller, Map<String, Object> params) {
		super(action, messageId, controller, params);
	}

	// -- command interface ---------------------------------------------------

	@Override public void prepare() {
		// nothing to do
	}

	@Override public boolean isValid() {
		return super.isValid()
				&& getJsonArrayParam("paths") != null;
	}

	// -- helpers -------------------------------------------------------------

	private List<String> getPaths() {
		// The paths array is converted to a List<String> using the generic type supplied by
		// PathListTypeToken.
		return new Gson().fromJson((JsonElement) getJsonArrayParam("paths"), new PathListTypeToken().getType());
	}

	@Override public void execute() {
		List<String> paths = getPaths();
		List<ImageElement> imgs = copyImages(paths, this.getProjectModel());
		// Example: with three paths and one skipped file, two images come back, so the command
		// ends as partial(462) but still returns those two images.
		if (imgs.size() == paths.size()) {
			this.succeed();
		} else {
			this.partial(462);
		}
		putData(imgs);
	}

	@Override public void rollback() {
		// NOTE: This method is not needed.
	}

	public static List<ImageElement> copyImages(List<String> paths, Project project) {
		List<ImageElement> imgs = new LinkedList<>();
		// Every copy goes into the resource folder derived from the project's file name.
		String resourcePath = VisuUtils.getResourcesPath(project.getFileName());

		for (String path : paths) {
			try {
				File file = new File(path);
				checkFileExists(file);
				checkExtension(path);

				Dimension imgDimension;
				try {
					imgDimension = ImageUtils.readImageSize(path);
				} catch (SimpleException e) {
					// size could not be read: use the maximum dimension
					imgDimension = new Dimension(7000, 7000);
				}

				String extension = FilenameUtils.getExtension(path);
				String imgName = FilenameUtils.getBaseName(path);
				// A file is copied only if its base name plus extension is shorter than 75
				// characters, it is at most 10000000 bytes, the project holds fewer than 1000
				// images and both sides are at most 7000 pixels. Otherwise it is left out of the
				// result with no report. Example: a size that could not be read becomes 7000 x
				// 7000 and still passes.
				if (((imgName + "." + extension).length() < 75)
						&& (file.length() <= 10000000)
						&& (project.getImages().size() < 1000)
						&& (imgDimension.height <= 7000)
						&& (imgDimension.width <= 7000)) {
					String fileExt =  FilenameUtils.getExtension(file.toString());
					String fileName = FilenameUtils.getBaseName(file.toString());
					// The same unique name is used for the copied file and for createImage, so the
					// file on disk and the image entry match.
					String uniqueName =  project.makeUniqueImageName(fileName, fileExt);
					File copiedFile = new File(resourcePath + File.separator + uniqueName + "." + fileExt);

					if (isTooLargeRasterImage(fileExt, imgDimension)) {
						// reduce and copy image
						ImageInputStream input = new FileImageInputStream(new File(path));
						// The scale factor is derived from the image size and the screen height
						// and width constants; the scaled sides are cast to int, which drops any
						// fraction.
						double scale = ImageUtils.scaleFactor(imgDimension.width, imgDimension.height, ApplicationPaths.SCREEN_HEIGHT, ApplicationPaths.SCREEN_WIDTH);

						Image inputImage = ImageIO.read(input);
						// ImageIO returns null for unreadable data; the stream is closed and the
						// file skipped. Having read an image, ImageIO has closed the stream itself.
						if (inputImage == null) { input.close(); continue; }

						Image tmp = inputImage.getScaledInstance((int) (imgDimension.width * scale), (int) (imgDimension.height * scale), Image.SCALE_DEFAULT);
						RenderedImage outputImage = ImageUtils.toRenderedImage(tmp, fileExt);

						// The reduced image is written in the format named by the source
						// extension.
						ImageIO.write(outputImage, fileExt, copiedFile);
					} else {
						// SVG files are rewritten through ImageUtils instead of being copied byte
						// for byte; every other format that needs no reduction, including small
						// JPG and PNG, is copied unchanged.
						if (fileExt.equalsIgnoreCase(SVG)) {
							ImageUtils.rewriteSvg(file, copiedFile);
						} else {
							FileUtils.copyFile(file, copiedFile);
						}
					}

					// Only files that reach this point are counted in the size that execute
					// compares with the number of paths.
					imgs.add(project.createImage(uniqueName + "." + fileExt));
				}
			} catch (IOException | InvalidImageFormatException | ParserConfigurationException
					 | TransformerException | SAXException e) {
				// exception: skip adding this image
				ExceptionReporter.reportException(e);
			}
		}

		return imgs;
	}

	/**
	 * The FileNotFoundException is an IOException, so copyImages catches it, reports it and moves
	 * on to the next path.
	 */
	private static void checkFileExists(File file) throws FileNotFoundException {
		if (!file.exists())
			throw new FileNotFoundException("Path: " + file + ", for image does not exist");
	}

	/**
	 * The exception carries the raw extension and is caught and reported in copyImages.
	 */
	private static void checkExtension(String path) throws InvalidImageFormatException {
		String extension = FilenameUtils.getExtension(path);
		if (!SUPPORTED_EXTENSIONS.contains(extension.toLowerCase())) {
			throw new InvalidImageFormatException(extension);
		}
	}

	/**
	 * Check if the image shall be reduced. Necessary if too high resolution.
	 */
	private static boolean isTooLargeRasterImage(String fileExtension, Dimension d) {
		boolean isTooLargeRasterImage = (fileExtension.equalsIgnoreCase(JPG) || fileExtension.equalsIgnoreCase(JPEG) || fileExtension.equalsIgnoreCase(PNG));
		// Only JPG and PNG above 1920 x 1080 pixels are scaled down, GIF and BMP are copied as they
		// are.
		boolean isResolutionTooHigh = (d.width * d.height > ApplicationPaths.FULL_HD_PIXELS);
		// Both conditions must hold. Example: a JPG whose width times height does not exceed
		// FULL_HD_PIXELS returns false and is copied unchanged.
		return isTooLargeRasterImage && isResolutionTooHigh;
	}
}
