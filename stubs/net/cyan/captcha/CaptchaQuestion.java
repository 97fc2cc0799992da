// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.captcha;

import java.io.Serializable;

/**
 * A captcha: the text shown to the user and the answer expected back.
 */
public class CaptchaQuestion implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String text;

    private final String answer;

    public CaptchaQuestion(String text, String answer)
    {
        this.text = text;
        this.answer = answer;
    }

    /**
     * The text drawn in the captcha image.
     */
    public String getText()
    {
        return text;
    }

    /**
     * Whether the given answer is right; case and surrounding blanks are ignored.
     */
    public boolean validate(String answer)
    {
        return answer != null && this.answer != null && this.answer.equalsIgnoreCase(answer.trim());
    }
}
