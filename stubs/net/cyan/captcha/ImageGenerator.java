// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.captcha;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Draws a captcha question's text as an image, with noise lines.
 */
public class ImageGenerator
{
    private final Random random = new SecureRandom();

    private final int width = 100;

    private final int height = 36;

    /**
     * Draws the question's text, each character slightly turned, on a light background.
     */
    public BufferedImage generateImage(CaptchaQuestion question)
    {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try
        {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(new Color(245, 245, 245));
            g.fillRect(0, 0, width, height);

            g.setStroke(new BasicStroke(1f));
            for (int i = 0; i < 6; i++)
            {
                g.setColor(randomColor(150, 220));
                g.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height));
            }

            String text = question.getText();
            int n = text.length();
            if (n > 0)
            {
                int fontSize = Math.max(10, height * 3 / 4);
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, fontSize));
                int step = width / (n + 1);
                for (int i = 0; i < n; i++)
                {
                    double angle = (random.nextDouble() - 0.5) * 0.5;
                    int x = step / 2 + i * step + step / 4;
                    int y = (height + fontSize) / 2 - 2;
                    g.setColor(randomColor(20, 120));
                    g.rotate(angle, x, y);
                    g.drawString(String.valueOf(text.charAt(i)), x, y);
                    g.rotate(-angle, x, y);
                }
            }
        }
        finally
        {
            g.dispose();
        }

        return image;
    }

    private Color randomColor(int low, int high)
    {
        return new Color(low + random.nextInt(high - low), low + random.nextInt(high - low),
                low + random.nextInt(high - low));
    }
}
