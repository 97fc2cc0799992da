// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.weixin.api.user;

/**
 * A WeChat user's basic information as the WeChat server answers it.
 */
public class UserInfo
{
    private String nickname;

    private String headimgurl;

    public String getNickname()
    {
        return nickname;
    }

    public void setNickname(String nickname)
    {
        this.nickname = nickname;
    }

    public String getHeadimgurl()
    {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl)
    {
        this.headimgurl = headimgurl;
    }
}
