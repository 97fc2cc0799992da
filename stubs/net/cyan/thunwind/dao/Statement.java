// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.dao;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A query text with its parameters bound: OQL becomes HQL (":N", "?N" and a bare ":" or "?" become the named
 * parameter ":pN"; a trailing "limit n" or "limit m,n" becomes the first and max results; notempty(x) and
 * sysdate() become their HQL forms); SQL gets "?" placeholders, a collection expanding to "?,?,...".
 */
final class Statement
{
    private static final Pattern LIMIT =
            Pattern.compile("(?is)^(.*?)\\s+limit\\s+([:?]?\\w+)\\s*(?:,\\s*([:?]?\\w+)\\s*)?$");

    private static final Pattern NOT_EMPTY = Pattern.compile("(?i)notempty\\(([^()]*)\\)");

    private static final Pattern IS_EMPTY = Pattern.compile("(?i)\\bisempty\\(([^()]*)\\)");

    private static final Pattern EXISTS = Pattern.compile("(?i)\\bexists\\s+(\\w+)\\s+in\\s+([\\w.]+)\\s*:\\s*");

    private static final Pattern OPTIONAL = Pattern.compile("\\?([A-Za-z_]\\w*)");

    private static final Pattern OPTIONAL_INDEX = Pattern.compile("\\?(\\d+)");

    /**
     * The keyword that governs a place in a query: a mark after where/having/on is in a condition.
     */
    private static final Pattern CLAUSE =
            Pattern.compile("(?i)\\b(where|having|on|order\\s+by|group\\s+by|limit|set|select|from)\\b");

    private static final Pattern FROM_PART = Pattern.compile(
            "(?is)\\bfrom\\s+(.*?)(?=\\s+where\\b|\\s+group\\s+by\\b|\\s+order\\s+by\\b|\\s+having\\b|\\s+limit\\b|\\)|$)");

    private static final Pattern FROM_ITEM = Pattern.compile("([\\w.]+)\\s+(?:as\\s+)?(\\w+)");

    private static final Pattern PATH_ITEM = Pattern.compile("(?s)\\s*(\\w+)\\.[\\w.]+\\s+(?:as\\s+)?\\w+\\s*");

    private static final Pattern HINT = Pattern.compile("\\s*,\\s*\\[[^\\]]*\\]");

    private static final Pattern CONTAINS = Pattern.compile("(?i)\\bcontains\\(([^,()]+),([^()]+)\\)");

    private static final Pattern DERIVED = Pattern.compile("(?is).*\\bfrom\\s+[\\w.]+\\s+\\w+\\s*,\\s*\\(\\s*select\\b.*");

    String text;

    /**
     * HQL: parameter name to value; SQL: values in placeholder order (positional).
     */
    final Map<String, Object> named = new LinkedHashMap<String, Object>();

    final List<Object> positional = new ArrayList<Object>();

    Integer firstResult;

    Integer maxResults;

    private Statement()
    {
    }

    static Statement hql(String oql, Object[] args)
    {
        Statement s = new Statement();
        Map<?, ?> names = args.length == 1 && args[0] instanceof Map ? (Map<?, ?>) args[0] : null;
        Matcher exists = EXISTS.matcher(oql);
        if (exists.find())
        {
            // "exists d in u.depts: condition" becomes a subquery running to the order by (or the end)
            String rest = oql.substring(exists.end());
            int end = topLevel(rest.toLowerCase(), " order by ", true);
            end = end < 0 ? topLevel(rest.toLowerCase(), " limit ", true) : end;
            end = end < 0 ? rest.length() : end;
            oql = oql.substring(0, exists.start()) + "exists (select " + exists.group(1) + " from " + exists.group(2) +
                    " " + exists.group(1) + " where " + rest.substring(0, end) + ")" + rest.substring(end);
        }
        oql = optional(oql, names);
        if (names == null)
            oql = optionalIndexes(oql, args);
        oql = collectionJoins(oql);
        oql = HINT.matcher(oql).replaceAll("");
        oql = CONTAINS.matcher(oql).replaceAll("($1 like concat('%',$2,'%'))");
        String text = s.parameters(oql, args, false);
        if (names != null)
        {
            for (Map.Entry<?, ?> e : names.entrySet())
            {
                if (text.matches("(?s).*:" + Pattern.quote(e.getKey().toString()) + "\\b.*"))
                    s.named.put(e.getKey().toString(), e.getValue());
            }
        }
        Matcher m = LIMIT.matcher(text);
        if (m.matches())
        {
            text = m.group(1);
            Integer a = s.limitValue(m.group(2));
            Integer b = m.group(3) == null ? null : s.limitValue(m.group(3));
            s.firstResult = b == null ? null : a;
            s.maxResults = b == null ? a : b;
        }
        text = NOT_EMPTY.matcher(text).replaceAll("($1 is not null and $1<>'')");
        text = IS_EMPTY.matcher(text).replaceAll("($1 is null or $1='')");
        s.text = text.replaceAll("(?i)\\bsysdate\\(\\s*\\)", "current_timestamp()");
        return s;
    }

    /**
     * Whether the HQL selects from a derived table (a subquery in the from part), which HQL cannot run: such a
     * query runs as SQL ({@link #nativeSql}).
     */
    boolean isDerived()
    {
        return DERIVED.matcher(text).matches();
    }

    /**
     * The SQL form of an HQL text whose columns are named as the fields: entity names become table names; a
     * select of a bare alias becomes "alias.*". Returns the SQL and, when an entity is selected, its alias.
     */
    String[] nativeSql(Map<String, String> tables)
    {
        Matcher m = Pattern.compile("[\\w.]+").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find())
        {
            String table = tables.get(m.group());
            m.appendReplacement(sb, Matcher.quoteReplacement(table == null ? m.group() : table));
        }
        m.appendTail(sb);
        Matcher select = Pattern.compile("(?is)^\\s*select\\s+(\\w+)\\s+from\\b(.*)").matcher(sb);
        if (select.matches())
            return new String[]{"select " + select.group(1) + ".* from" + select.group(2), select.group(1)};
        return new String[]{sb.toString(), null};
    }

    /**
     * Optional named parameters "?name": the condition holding one whose value is null or empty becomes 1=1,
     * the others become ":name".
     */
    private static String optional(String q, Map<?, ?> names)
    {
        Matcher m = OPTIONAL.matcher(q);
        while (m.find())
        {
            Object v = names == null ? null : names.get(m.group(1));
            boolean empty = v == null || "".equals(v) || v instanceof Collection && ((Collection<?>) v).isEmpty() ||
                    v.getClass().isArray() && Array.getLength(v) == 0;
            if (!empty)
            {
                q = q.substring(0, m.start()) + ":" + q.substring(m.start() + 1);
                m = OPTIONAL.matcher(q);
                continue;
            }
            q = dropCondition(q, m.start(), m.end());
            m = OPTIONAL.matcher(q);
        }
        return q;
    }

    /**
     * Optional positional parameters "?N" (a query not given one map): the condition holding one whose argument
     * is null or empty becomes 1=1 (only in a where/having/on part; elsewhere the null is bound), the others
     * become ":N".
     */
    private static String optionalIndexes(String q, Object[] args)
    {
        Matcher m = OPTIONAL_INDEX.matcher(q);
        while (m.find())
        {
            int index = Integer.parseInt(m.group(1));
            Object v = index - 1 < args.length ? args[index - 1] : null;
            if (!isEmpty(v) || !inCondition(q, m.start()))
            {
                q = q.substring(0, m.start()) + ":" + q.substring(m.start() + 1);
                m = OPTIONAL_INDEX.matcher(q);
                continue;
            }
            q = dropCondition(q, m.start(), m.end());
            m = OPTIONAL_INDEX.matcher(q);
        }
        return q;
    }

    private static boolean isEmpty(Object v)
    {
        return v == null || "".equals(v) || v instanceof Collection && ((Collection<?>) v).isEmpty() ||
                v.getClass().isArray() && Array.getLength(v) == 0;
    }

    /**
     * Whether the place is in a condition: the nearest clause keyword before it is where, having or on.
     */
    private static boolean inCondition(String q, int place)
    {
        Matcher m = CLAUSE.matcher(q.substring(0, place));
        String last = null;
        while (m.find())
        {
            // skip the keywords of a subquery that ends before the place
            int depth = 0;
            for (int i = m.start(); i < place; i++)
                depth += q.charAt(i) == '(' ? 1 : q.charAt(i) == ')' ? -1 : 0;
            if (depth >= 0)
                last = m.group(1).toLowerCase();
        }
        return "where".equals(last) || "having".equals(last) || "on".equals(last);
    }

    /**
     * Replaces the condition (between and/or/where and the next and/or/order/group/limit at the same depth)
     * holding the text from start to end with 1=1.
     */
    private static String dropCondition(String q, int start, int end)
    {
        String lower = q.toLowerCase();
        for (int depth = 0; start > 0; start--)
        {
            char c = lower.charAt(start - 1);
            depth += c == ')' ? 1 : c == '(' ? -1 : 0;
            if (depth < 0 || depth == 0 && (endsWithWord(lower, start, " and ") || endsWithWord(lower, start, " or ") ||
                    endsWithWord(lower, start, " where ")))
                break;
        }
        for (int depth = 0; end < q.length(); end++)
        {
            char c = lower.charAt(end);
            depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            if (depth < 0 || depth == 0 && (lower.startsWith(" and ", end) || lower.startsWith(" or ", end) ||
                    lower.startsWith(" order by ", end) || lower.startsWith(" group by ", end) ||
                    lower.startsWith(" limit ", end)))
                break;
        }
        return q.substring(0, start) + "1=1" + q.substring(end);
    }

    /**
     * The old form of a join, a collection path in the from list ("from Node n, n.depts d"), becomes a join
     * ("from Node n join n.depts d").
     */
    private static String collectionJoins(String q)
    {
        Matcher m = FROM_PART.matcher(q);
        StringBuffer sb = new StringBuffer();
        while (m.find())
        {
            String[] items = m.group(1).split(",", -1);
            if (items.length < 2)
                continue;
            java.util.Set<String> aliases = new java.util.HashSet<String>();
            StringBuilder from = new StringBuilder(items[0]);
            for (int i = 0; i < items.length; i++)
            {
                Matcher path = PATH_ITEM.matcher(items[i]);
                if (i > 0)
                    from.append(path.matches() && aliases.contains(path.group(1)) ? " join " : ",").append(items[i]);
                Matcher item = FROM_ITEM.matcher(items[i]);
                while (item.find())
                    aliases.add(item.group(2));
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(q.substring(m.start(), m.start(1)) + from));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static boolean endsWithWord(String s, int end, String word)
    {
        return end >= word.length() && s.startsWith(word, end - word.length());
    }

    static Statement sql(String sql, Object[] args)
    {
        Statement s = new Statement();
        if (args.length == 1 && args[0] instanceof Map)
        {
            // named parameters: ":name" (and optional "?name") take the values of the map, in order
            Map<?, ?> names = (Map<?, ?>) args[0];
            sql = optional(sql, names);
            List<Object> values = new ArrayList<Object>();
            Matcher m = Pattern.compile(":([A-Za-z_]\\w*)").matcher(sql);
            StringBuffer sb = new StringBuffer();
            while (m.find())
            {
                boolean known = names.containsKey(m.group(1));
                m.appendReplacement(sb, Matcher.quoteReplacement(known ? ":" : m.group()));
                if (known)
                    values.add(names.get(m.group(1)));
            }
            sql = m.appendTail(sb).toString();
            args = values.toArray();
        }
        s.text = s.parameters(sql, args, true);
        return s;
    }

    private Integer limitValue(String token)
    {
        if (token.startsWith(":"))
        {
            Object value = named.remove(token.substring(1));
            return value == null ? null : ((Number) value).intValue();
        }
        return Integer.valueOf(token);
    }

    /**
     * Replaces the parameter marks outside quoted text.
     */
    private String parameters(String q, Object[] args, boolean sql)
    {
        StringBuilder out = new StringBuilder();
        int next = 1;
        int n = q.length();
        for (int i = 0; i < n; i++)
        {
            char c = q.charAt(i);
            if (c == '\'')
            {
                int j = q.indexOf('\'', i + 1);
                j = j < 0 ? n - 1 : j;
                out.append(q, i, j + 1);
                i = j;
                continue;
            }
            boolean mark = c == '?' || c == ':' && (i + 1 >= n || q.charAt(i + 1) != ':') &&
                    (i == 0 || q.charAt(i - 1) != ':');
            if (!mark || c == ':' && i + 1 < n && Character.isJavaIdentifierStart(q.charAt(i + 1)))
            {
                out.append(c);
                continue;
            }
            int j = i + 1;
            while (j < n && Character.isDigit(q.charAt(j)))
                j++;
            int index = j > i + 1 ? Integer.parseInt(q.substring(i + 1, j)) : next;
            next = index + 1;
            Object value = index - 1 < args.length ? args[index - 1] : null;
            if (sql)
            {
                int count = value instanceof Collection ? ((Collection<?>) value).size() :
                        value != null && value.getClass().isArray() && !(value instanceof byte[]) &&
                                !(value instanceof char[]) ? Array.getLength(value) : -1;
                if (count < 0)
                {
                    out.append('?');
                    positional.add(value);
                }
                else
                {
                    List<Object> values = new ArrayList<Object>();
                    if (value instanceof Collection)
                        values.addAll((Collection<?>) value);
                    else
                        for (int k = 0; k < count; k++)
                            values.add(Array.get(value, k));
                    for (int k = 0; k < values.size(); k++)
                        out.append(k == 0 ? "?" : ",?");
                    if (values.isEmpty())
                        out.append("null");
                    positional.addAll(values);
                }
            }
            else
            {
                out.append(":p").append(index);
                named.put("p" + index, value);
            }
            i = j - 1;
        }
        return out.toString();
    }

    /**
     * The count query of an HQL list query: its from part, without the order.
     */
    static String countHql(String hql)
    {
        String lower = hql.toLowerCase();
        int from = topLevel(lower, " from ", true);
        int order = topLevel(lower, " order by ", false);
        String body = hql.substring(from < 0 ? 0 : from, order < 0 ? hql.length() : order);
        String select = from <= 0 ? "" : hql.substring(0, from).trim();
        Matcher m = Pattern.compile("(?is)select\\s+distinct\\s+(.*)").matcher(select);
        return (m.matches() ? "select count(distinct " + m.group(1) + ")" : "select count(*)") + body;
    }

    private static int topLevel(String s, String word, boolean first)
    {
        int depth = 0;
        int found = -1;
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '(')
                depth++;
            else if (c == ')')
                depth--;
            else if (depth == 0 && s.startsWith(word, i))
            {
                found = i;
                if (first)
                    return i;
            }
        }
        return found;
    }
}
