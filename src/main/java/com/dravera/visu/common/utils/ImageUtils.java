package com.dravera.visu.common.utils;

import com.dravera.visu.common.exceptions.SimpleException;
import com.dravera.visu.model.model.Project;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * Static helpers for the project's images: reading sizes, scaling, rewriting SVG files and
 * renaming image references in exported JSON.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Replaces, anywhere in the tree, every string value that names a mapped image by its new name.
     */
    public static void remapImagePaths(Project project, JsonObject tree, Map<String, String> imageMap) {
        for (Map.Entry<String, JsonElement> entry : tree.entrySet()) {
            entry.setValue(remap(project, entry.getValue(), imageMap));
        }
    }

    private static JsonElement remap(Project project, JsonElement element, Map<String, String> imageMap) {
        if (element.isJsonObject()) {
            remapImagePaths(project, element.getAsJsonObject(), imageMap);
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, remap(project, array.get(i), imageMap));
            }
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                && imageMap.containsKey(element.getAsString())) {
            return new JsonPrimitive(imageMap.get(element.getAsString()));
        }
        return element;
    }

    /**
     * @return the name as its character codes joined by "_", which is plain ASCII
     */
    public static String toCharCodes(String name) {
        StringBuilder codes = new StringBuilder();
        name.codePoints().forEach(c -> codes.append(codes.length() == 0 ? "" : "_").append(c));
        return codes.toString();
    }

    public static Dimension readImageSize(String path) throws SimpleException {
        try (ImageInputStream input = ImageIO.createImageInputStream(new File(path))) {
            Iterator<ImageReader> readers = input == null ? null : ImageIO.getImageReaders(input);
            if (readers == null || !readers.hasNext()) {
                throw new SimpleException();
            }
            ImageReader reader = readers.next();
            try {
                reader.setInput(input);
                return new Dimension(reader.getWidth(0), reader.getHeight(0));
            } finally {
                reader.dispose();
            }
        } catch (IOException e) {
            throw new SimpleException();
        }
    }

    /**
     * @return the factor that makes an image of the given size fit within the maximum size
     */
    public static double scaleFactor(int width, int height, int maxHeight, int maxWidth) {
        return Math.min((double) maxHeight / height, (double) maxWidth / width);
    }

    /**
     * Draws the image into a buffered image: RGB for JPEG files, which have no alpha, ARGB else.
     */
    public static RenderedImage toRenderedImage(Image image, String extension) {
        boolean jpeg = extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg");
        BufferedImage result = new BufferedImage(image.getWidth(null), image.getHeight(null),
                jpeg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return result;
    }

    /**
     * Parses the SVG file and writes the document back out as the destination file.
     */
    public static void rewriteSvg(File source, File destination)
            throws IOException, ParserConfigurationException, TransformerException, SAXException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // No external DTD or entity is read, so only the file's own content is written out.
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document document = factory.newDocumentBuilder().parse(source);
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(destination));
    }
}
