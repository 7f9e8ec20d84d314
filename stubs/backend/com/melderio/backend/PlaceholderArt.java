package com.melderio.backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Plain placeholder art for the pictures the app names under fixed upload paths and nobody uploads:
 * the icons of the teacher's and the student's home grids ({@code uploads/icons/<name>.png}) and the
 * default video picture ({@code uploads/video-default.png}). One solid shape each on a clear ground,
 * small PNGs, each icon a colour of its own. Written into the upload folder at every start.
 */
final class PlaceholderArt {

    /** The icons TeacherHomeFragment and HomeFragment name. */
    private static final List<String> ICONS = List.of("announcement", "assignment", "attendance", "chat", "doubts",
            "downloads", "enquiry", "faculty", "fp", "gallery", "money", "notifications", "students", "wallet");

    private PlaceholderArt() {
    }

    static void writeTo(Path uploadDir) throws IOException {
        Files.createDirectories(uploadDir.resolve("icons"));
        for (int i = 0; i < ICONS.size(); i++) {
            BufferedImage icon = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = icon.createGraphics();
            g.setColor(Color.getHSBColor((float) i / ICONS.size(), 0.7f, 0.85f));
            g.fillOval(4, 4, 56, 56);
            g.dispose();
            ImageIO.write(icon, "png", uploadDir.resolve("icons/" + ICONS.get(i) + ".png").toFile());
        }
        // A grey play sign.
        BufferedImage video = new BufferedImage(320, 180, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = video.createGraphics();
        g.setColor(Color.GRAY);
        g.fillPolygon(new int[]{130, 130, 200}, new int[]{50, 130, 90}, 3);
        g.dispose();
        ImageIO.write(video, "png", uploadDir.resolve("video-default.png").toFile());
    }
}
