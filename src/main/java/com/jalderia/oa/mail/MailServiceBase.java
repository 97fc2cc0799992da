/*
 * Base for mail services: it holds the injected MailDao and builds a user's mail settings, filling
 * unset fields from the shared common config.
 */
package com.jalderia.oa.mail;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

public class MailServiceBase
{
    @Inject
    private static Provider<MailCommonConfig> commonConfigProvider;

    @Inject
    protected MailDao dao;

    private MailCommonConfig commonConfig;

    public MailDao getDao()
    {
        return dao;
    }

    /**
     * Fetched from the provider on first use and then kept for this instance.
     */
    private MailCommonConfig getCommonConfig()
    {
        if (commonConfig == null)
            commonConfig = commonConfigProvider.get();

        return commonConfig;
    }

    /**
     * A user with no stored config gets a new one; for example, a null capacity with smtp true
     * yields the common capacity while smtp stays true.
     */
    public MailConfig getConfig(Integer userId) throws Exception
    {
        MailConfig config = dao.getConfig(userId);
        if (config == null)
            config = new MailConfig();

        if (config.getCapacity() == null)
            config.setCapacity(getCommonConfig().getCapacity());
        if (config.isSmtp() == null)
            config.setSmtp(getCommonConfig().isSmtp());
        if (config.isPop() == null)
            config.setPop(getCommonConfig().isPop());

        return config;
    }
}
