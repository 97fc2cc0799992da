/*
 * Fetches mail from each user's external POP3 mailbox and saves it as received mail in that user's
 * box. receive() walks MailDao.getPopConfigs, reloads each user's settings with getConfig, skips
 * users whose pop is not true, and logs one user's failure without stopping the rest. For one user
 * it connects, logs in with USER and PASS, and reads the count from STAT. For each message it runs
 * RETR, parses the headers into a new Mail, checks the sender against the lists, saves accepted
 * mail with its body, and sends DELE whether the mail was kept or not. QUIT is sent on both the
 * normal and the failing path.
 */
package com.jalderia.oa.mail;

import com.jalderia.platform.commons.Tools;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cyan.commons.transaction.Transactional;

/**
 * 从用户设置的外部邮箱(POP3)收取邮件，存为用户收到的邮件；黑名单里的地址发来的邮件不收，
 * 用户只收白名单时只收白名单里的地址发来的邮件。收取后从外部邮箱删除。
 */
public class PopReceiveService extends MailServiceBase
{
    /**
     * Standard POP3 port, used when the user set no popPort.
     */
    private static final int DEFAULT_PORT = 110;

    /**
     * Milliseconds, used both for connecting and for every read, so a silent server fails that
     * user after 30 seconds.
     */
    private static final int TIMEOUT = 30000;

    /**
     * Matches a MIME encoded word such as =?UTF-8?B?...?=. Group 1 is the charset, group 2 the B
     * or Q encoding letter, and group 3 the encoded text.
     */
    private static final Pattern ENCODED_WORD = Pattern.compile("=\\?([^?]+)\\?([bBqQ])\\?([^?]*)\\?=");

    /**
     * Group 1 is the text between the first < and the next >.
     */
    private static final Pattern ADDRESS = Pattern.compile("<([^>]+)>");

    /**
     * 为每个开通了外部邮箱的用户收取邮件，一个用户失败不影响其他用户
     */
    public void receive() throws Exception
    {
        for (MailConfig popConfig : dao.getPopConfigs())
        {
            // Reloaded through getConfig before the pop switch is read. A null pop counts as off,
            // so that user is skipped.
            MailConfig config = getConfig(popConfig.getUserId());
            if (config.isPop() == null || !config.isPop())
                continue;

            // An exception stops only this user's fetch; it is logged with the user id and the
            // loop moves on to the next config.
            try
            {
                receive(config);
            }
            catch (Exception ex)
            {
                Tools.log("pop receive failed, userId:" + config.getUserId(), ex);
            }
        }
    }

    private void receive(MailConfig config) throws Exception
    {
        // The black list is always loaded. The white list is loaded only when the user's whitelist
        // flag is true; otherwise it stays null and any sender not on the black list passes.
        List<String> blacklist = dao.getWBListAddresses(config.getUserId(), 1);
        List<String> whitelist = config.isWhitelist() != null && config.isWhitelist() ?
                dao.getWBListAddresses(config.getUserId(), 0) : null;

        int port = config.getPopPort() == null ? DEFAULT_PORT : config.getPopPort();
        try (Socket socket = new Socket())
        {
            // The connect call and every later read share TIMEOUT.
            socket.connect(new InetSocketAddress(config.getPopServer(), port), TIMEOUT);
            socket.setSoTimeout(TIMEOUT);
            // ISO-8859-1 maps each byte to one char and back, so raw header bytes pass through
            // unchanged until decode handles encoded words in their own charset.
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.ISO_8859_1);

            // The server greeting must start with +OK before any command is sent.
            check(in.readLine());
            command(in, out, "USER " + config.getPopUser());
            // A null password is sent as an empty PASS argument.
            command(in, out, "PASS " + (config.getPopPassword() == null ? "" : config.getPopPassword()));

            // A STAT reply looks like +OK 3 1200, so split(" ")[1] gives the message count, 3 in
            // this case.
            String stat = command(in, out, "STAT");
            int count = Integer.parseInt(stat.split(" ")[1]);
            try
            {
                // POP3 numbers messages from 1, so i runs from 1 to count.
                for (int i = 1; i <= count; i++)
                {
                    command(in, out, "RETR " + i);
                    List<String> lines = readMultiLine(in);
                    // parse reads only the header part of these lines; body() later takes
                    // everything after the first empty line.
                    Mail mail = parse(lines, config.getUserId());
                    String from = address(mail.getMailFrom());
                    // Refused if the sender is on the black list, or if a white list is active and
                    // the sender is not on it. A null sender matches no list, so it is refused
                    // only when a white list is active.
                    boolean refused = contains(blacklist, from) || (whitelist != null && !contains(whitelist, from));
                    if (!refused)
                        save(mail, body(lines));
                    // DELE runs for kept and refused mail alike, so refused mail also leaves the
                    // external mailbox once QUIT is sent.
                    command(in, out, "DELE " + i);
                }
            }
            catch (Exception ex)
            {
                // 已收取的邮件仍需QUIT才会从外部邮箱删除
                try
                {
                    // Runs for any failure, including one inside save. A QUIT that fails is
                    // attached to the first error as suppressed, and the first error is rethrown.
                    command(in, out, "QUIT");
                }
                catch (IOException e)
                {
                    ex.addSuppressed(e);
                }
                throw ex;
            }
            // On the normal path QUIT ends the session, and try-with-resources then closes the
            // socket.
            command(in, out, "QUIT");
        }
    }

    /**
     * Adds the Mail first so its generated mailId exists, then adds the MailBody under that id.
     * The body text is also copied into text for search.
     */
    @Transactional
    protected void save(Mail mail, String body) throws Exception
    {
        mail.setText(body);
        dao.add(mail);
        dao.add(new MailBody(mail.getMailId(), body.toCharArray()));
    }

    /**
     * Writes one command line ending in CRLF and flushes it out of the writer. It returns the
     * single reply line once check accepts it.
     */
    private static String command(BufferedReader in, Writer out, String command) throws IOException
    {
        out.write(command + "\r\n");
        out.flush();
        return check(in.readLine());
    }

    /**
     * Any reply that does not start with +OK becomes an IOException carrying the reply text. This
     * includes null, which readLine returns when the connection has closed.
     */
    private static String check(String reply) throws IOException
    {
        if (reply == null || !reply.startsWith("+OK"))
            throw new IOException("pop server error: " + reply);
        return reply;
    }

    /**
     * Reads until a line holding only a dot, or until the stream ends. A line read as ..x is
     * stored as .x.
     */
    private static List<String> readMultiLine(BufferedReader in) throws IOException
    {
        List<String> lines = new ArrayList<>();
        String line;
        while ((line = in.readLine()) != null && !".".equals(line))
        {
            // 以点开头的行，服务器多加了一个点
            lines.add(line.startsWith("..") ? line.substring(1) : line);
        }
        return lines;
    }

    /**
     * Builds a received Mail for userId, with state sended, fromType IN, deleted and notified
     * false, and both accept and send time set to now. A Date header that can be parsed later
     * replaces the send time.
     */
    private static Mail parse(List<String> lines, Integer userId)
    {
        Mail mail = new Mail();
        mail.setUserId(userId);
        mail.setType(MailType.received);
        mail.setState(MailState.sended);
        mail.setFromType(MailFromType.IN);
        mail.setDeleted(false);
        mail.setNotified(false);
        Date now = new Date();
        mail.setAcceptTime(now);
        mail.setSendTime(now);

        String name = null;
        String value = null;
        // A line starting with a space or tab continues the previous header. Each new header line
        // first hands the header collected so far to header(). The loop stops at the first empty
        // line, which ends the headers.
        for (String line : lines)
        {
            if (line.isEmpty())
                break;
            // For example, Subject: a followed by an indented line b gives the value a b.
            if ((line.startsWith(" ") || line.startsWith("\t")) && name != null)
            {
                value += " " + line.trim();
                continue;
            }
            header(mail, name, value);
            int index = line.indexOf(':');
            // A line with no colon, or one that starts with a colon, sets name to null. header()
            // then ignores it, and an indented line after it is parsed as a header of its own.
            name = index > 0 ? line.substring(0, index).trim().toLowerCase(Locale.ROOT) : null;
            value = index > 0 ? line.substring(index + 1).trim() : null;
        }
        // Hands over the last header, which the loop has not passed to header() yet.
        header(mail, name, value);

        // titleText copies the decoded title, or is null when no Subject header was found.
        mail.setTitleText(mail.getTitle());
        return mail;
    }

    /**
     * Names arrive lowercased, so Subject and SUBJECT both match. Headers other than subject, from
     * and date are ignored, and a repeated header overwrites the earlier value.
     */
    private static void header(Mail mail, String name, String value)
    {
        if (name == null || value == null)
            return;

        switch (name)
        {
            case "subject":
                mail.setTitle(decode(value));
                break;
            case "from":
                // For example, a decoded From of "Name" <box> gives mailFrom box and senderName
                // Name. When there is no text before <, the address is also used as the sender
                // name.
                String from = decode(value);
                mail.setMailFrom(address(from));
                int index = from.indexOf('<');
                String senderName = index > 0 ? from.substring(0, index).trim().replace("\"", "") : "";
                mail.setSenderName(senderName.isEmpty() ? mail.getMailFrom() : senderName);
                break;
            case "date":
                try
                {
                    // A trailing comment in parentheses, as in +0800 (CST), is removed before
                    // parsing with the RFC 1123 formatter.
                    mail.setSendTime(Date.from(ZonedDateTime.parse(value.replaceAll("\\s*\\(.*\\)$", ""),
                            DateTimeFormatter.RFC_1123_DATE_TIME).toInstant()));
                }
                catch (Exception ex)
                {
                    // 无法识别的日期，保留收取时间
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns every line after the first empty one, each followed by \n, with no transfer
     * decoding. A message with no empty line gives an empty body.
     */
    private static String body(List<String> lines)
    {
        StringBuilder body = new StringBuilder();
        boolean inBody = false;
        for (String line : lines)
        {
            if (inBody)
                body.append(line).append('\n');
            else if (line.isEmpty())
                inBody = true;
        }
        return body.toString();
    }

    /**
     * 解码邮件头里的 =?charset?B?...?= 和 =?charset?Q?...?= 编码
     */
    private static String decode(String value)
    {
        // Copies plain text around encoded words and decodes each word with its own charset.
        // Whitespace between two encoded words is dropped, so two adjacent words join with no
        // space, but text before the first word is kept. A word with an unknown charset or bad
        // data is left as written.
        Matcher matcher = ENCODED_WORD.matcher(value);
        StringBuilder result = new StringBuilder();
        int last = 0;
        while (matcher.find())
        {
            String between = value.substring(last, matcher.start());
            if (!between.trim().isEmpty() || last == 0)
                result.append(between);
            try
            {
                Charset charset = Charset.forName(matcher.group(1));
                byte[] bytes;
                if ("b".equalsIgnoreCase(matcher.group(2)))
                {
                    bytes = Base64.getMimeDecoder().decode(matcher.group(3));
                }
                else
                {
                    // In Q encoding an underscore means a space and =XX is a hex byte. For
                    // example, a=3Db_c gives the bytes of a=b c.
                    bytes = quoted(matcher.group(3).replace('_', ' '));
                }
                result.append(new String(bytes, charset));
            }
            catch (Exception ex)
            {
                result.append(matcher.group());
            }
            last = matcher.end();
        }
        result.append(value.substring(last));
        return result.toString();
    }

    /**
     * Turns =XX into that byte and writes every other char as its low byte. An = with fewer than
     * two chars after it is written as it is. A bad hex pair throws, and decode then keeps the
     * whole word unchanged.
     */
    private static byte[] quoted(String text)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (c == '=' && i + 2 < text.length())
            {
                out.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                i += 2;
            }
            else
            {
                out.write(c);
            }
        }
        return out.toByteArray();
    }

    /**
     * Returns the trimmed text inside the first <...>, or the whole trimmed value when there are
     * no brackets; null gives null.
     */
    private static String address(String from)
    {
        if (from == null)
            return null;
        Matcher matcher = ADDRESS.matcher(from);
        return (matcher.find() ? matcher.group(1) : from).trim();
    }

    /**
     * Compares list entries after trimming and ignoring case; the sender is already trimmed by
     * address(). A null list or a null address gives false.
     */
    private static boolean contains(List<String> addresses, String address)
    {
        if (addresses == null || address == null)
            return false;
        for (String s : addresses)
        {
            if (s != null && s.trim().equalsIgnoreCase(address))
                return true;
        }
        return false;
    }
}
