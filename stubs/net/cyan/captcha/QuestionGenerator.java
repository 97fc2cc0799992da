// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.captcha;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Makes captcha questions of random letters and digits.
 */
public class QuestionGenerator
{
    /**
     * Letters and digits that are hard to tell apart (0/O, 1/I/L) are left out.
     */
    private static final String CHARS = "23456789ABCDEFGHJKMNPQRSTUVWXYZ";

    private final Random random = new SecureRandom();

    private final int length = 4;

    /**
     * Makes a new question whose answer is its text.
     */
    public CaptchaQuestion generate()
    {
        StringBuilder text = new StringBuilder(length);
        for (int i = 0; i < length; i++)
        {
            text.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }

        return new CaptchaQuestion(text.toString(), text.toString());
    }
}
