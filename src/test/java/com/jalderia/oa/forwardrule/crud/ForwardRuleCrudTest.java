/*
 * Runs the forward rule pages as the administrator. Two rules are saved and a third, which has no
 * final server, is refused. The list is then filtered by prefix and by forward way, and one rule
 * is read, edited and deleted by the key its save returned.
 */
package com.jalderia.oa.forwardrule.crud;

import com.jalderia.AppServer;

import java.net.URLEncoder;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Forward rules: add, list, search by prefix, read, edit and delete the rules of the proxies in front of the
 * system.
 */
public class ForwardRuleCrudTest
{
    @Test
    public void rulesAreAddedSearchedEditedAndDeleted() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String url = "/oa/forwardrule/rule";
        assertTrue(admin.get(url + "/add").contains("<option value=\"FRAME\">框架转发</option>"));
        String key = admin.post(url + "/save", "entity.ruleName", "公文转发", "entity.prefix", "/ods/doc",
                "entity.finalServerIp", "127.0.0.1", "entity.forwardWay", "NGINX", "entity.configAddress",
                "/etc/nginx/oa.conf", "entity.externalIp", "10.0.0.1", "entity.infoSupplement", "外网",
                "entity.detailedDesc", "nginx").trim();
        assertEquals(200, admin.getStatus());
        // Forward way is posted here as 1, yet the FRAME filter below finds this rule.
        admin.post(url + "/save", "entity.ruleName", "邮件转发", "entity.prefix", "/oa/mail", "entity.forwardWay", "1",
                "entity.finalServerIp", "127.0.0.3", "entity.configAddress", "rewrite.xml", "entity.externalIp",
                "10.0.0.2", "entity.infoSupplement", "内网", "entity.detailedDesc", "框架");
        assertEquals(200, admin.getStatus());
        // the form marks the final server required: a rule without it is refused with its label
        assertEquals("最终服务器ip不能为空", admin.post(url + "/save", "entity.ruleName", "短信转发", "entity.prefix", "/sms"));
        // The refusal comes back as HTTP 400 with the field's message as the body.
        assertEquals(400, admin.getStatus());

        // /ods finds the rule with prefix /ods/doc and not the one with /oa/mail.
        String found = admin.get(url + "/showList?prefix=" + URLEncoder.encode("/ods", "UTF-8"));
        assertTrue(found, found.contains("公文转发") && found.contains("/etc/nginx/oa.conf"));
        assertFalse(found, found.contains("邮件转发"));
        assertTrue(admin.get(url + "/showList?forwardWay=FRAME").contains("邮件转发"));
        assertTrue(admin.get(url + "/show?key=" + key + "&forward=read").contains("127.0.0.1"));

        // Posting the key as entity.ruleId edits that rule instead of adding one, and only the
        // final server address is sent.
        admin.post(url + "/save", "entity.ruleId", key, "entity.finalServerIp", "127.0.0.2");
        String list = admin.get(url);
        assertTrue(list, list.contains("127.0.0.2") && !list.contains("127.0.0.1"));

        // deleteAll answers 1 for the one key it removed.
        assertEquals("1", admin.post(url + "/deleteAll", "keys", key).trim());
        assertFalse(admin.get(url).contains("公文转发"));
    }
}
