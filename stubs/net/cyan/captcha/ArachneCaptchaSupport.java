// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.captcha;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.cyan.arachne.RequestContext;

/**
 * Captcha checking for web pages: the question shown to a user is kept in the user's session, and
 * the answer comes as the request parameter {@value #PARAMETER}.
 */
public class ArachneCaptchaSupport
{
    /**
     * The request parameter that carries the answer.
     */
    public static final String PARAMETER = "captcha";

    private static final String SESSION_KEY = ArachneCaptchaSupport.class.getName() + ".question";

    private static final String SESSION_TIME_KEY = ArachneCaptchaSupport.class.getName() + ".time";

    /**
     * How long a question stays valid, in seconds.
     */
    private static final int TIMEOUT = 300;

    private ArachneCaptchaSupport()
    {
    }

    /**
     * Keeps the question shown to the user of the session, replacing an earlier one.
     */
    public static void setQuestion(HttpSession session, CaptchaQuestion question)
    {
        session.setAttribute(SESSION_KEY, question);
        session.setAttribute(SESSION_TIME_KEY, System.currentTimeMillis());
    }

    /**
     * Checks the current request's answer.
     *
     * @throws CaptchaTimeOutException when no question was shown or it is too old
     * @throws CaptchaErrorException   when the answer is wrong
     */
    public static void check() throws CaptchaTimeOutException, CaptchaErrorException
    {
        check(RequestContext.getContext().getRequest());
    }

    /**
     * Checks a request's answer against the question kept in its session. The question is used
     * once: it is removed whatever the outcome.
     *
     * @throws CaptchaTimeOutException when no question was shown or it is too old
     * @throws CaptchaErrorException   when the answer is wrong
     */
    public static void check(HttpServletRequest request) throws CaptchaTimeOutException, CaptchaErrorException
    {
        HttpSession session = request.getSession(false);
        if (session == null)
            throw new CaptchaTimeOutException();

        Object question = session.getAttribute(SESSION_KEY);
        Object time = session.getAttribute(SESSION_TIME_KEY);
        session.removeAttribute(SESSION_KEY);
        session.removeAttribute(SESSION_TIME_KEY);

        if (!(question instanceof CaptchaQuestion) || !(time instanceof Long)
                || System.currentTimeMillis() - (Long) time > TIMEOUT * 1000L)
            throw new CaptchaTimeOutException();

        if (!((CaptchaQuestion) question).validate(request.getParameter(PARAMETER)))
            throw new CaptchaErrorException();
    }

    /**
     * No captcha question is waiting for an answer, or it was asked too long ago.
     */
    public static class CaptchaTimeOutException extends Exception
    {
        private static final long serialVersionUID = 1L;

        public CaptchaTimeOutException()
        {
            super("cyan.captcha.timeout");
        }
    }

    /**
     * The answer to the captcha question is wrong.
     */
    public static class CaptchaErrorException extends Exception
    {
        private static final long serialVersionUID = 1L;

        public CaptchaErrorException()
        {
            super("cyan.captcha.error");
        }
    }
}
