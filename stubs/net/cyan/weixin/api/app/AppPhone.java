// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.weixin.api.app;

/**
 * A mini program user's phone number as the WeChat server answers it.
 */
public class AppPhone
{
    private String purePhoneNumber;

    public String getPurePhoneNumber()
    {
        return purePhoneNumber;
    }

    public void setPurePhoneNumber(String purePhoneNumber)
    {
        this.purePhoneNumber = purePhoneNumber;
    }
}
