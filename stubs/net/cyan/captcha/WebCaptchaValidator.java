// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.captcha;

/**
 * The generators the web pages use to make captcha questions and draw them.
 */
public class WebCaptchaValidator
{
    private static final QuestionGenerator questionGenerator = new QuestionGenerator();

    private static final ImageGenerator imageGenerator = new ImageGenerator();

    private WebCaptchaValidator()
    {
    }

    public static QuestionGenerator getQuestionGenerator()
    {
        return questionGenerator;
    }

    public static ImageGenerator getImageGenerator()
    {
        return imageGenerator;
    }
}
