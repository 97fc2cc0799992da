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

    /**
     * count of a comparison, count(r.state=3): the number of rows where it holds
     */
    private static final Pattern COUNT_IF = Pattern.compile("(?i)\\bcount\\(([^()]*?(?:<>|<=|>=|!=|=|<|>)[^()]*)\\)");

    private static final Pattern EXISTS = Pattern.compile("(?i)\\bexists\\s+(\\w+)\\s+in\\s+([\\w.]+)\\s*:\\s*");

    private static final Pattern NAMED_PATH = Pattern.compile("(?<![:\\w]):([A-Za-z_]\\w*)((?:\\.[A-Za-z_]\\w*)+)");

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

    private static final Pattern SELECT_ALIAS = Pattern.compile("(?s)^(\\s*.*[\\w)'\\]])\\s+([A-Za-z_]\\w*)\\s*$");

    private static final Pattern HINT = Pattern.compile("\\s*,\\s*\\[[^\\]]*\\]");

    private static final Pattern CONTAINS = Pattern.compile("(?i)\\b(contains|match)\\(([^()]+)\\)");

    /**
     * "x in a.coll" (a bare path, no parentheses): membership of a collection, HQL "x member of a.coll".
     */
    private static final Pattern MEMBER_IN = Pattern.compile(
            "(?i)\\b([A-Za-z_][\\w.]*)\\s+(not\\s+)?in\\s+([A-Za-z_]\\w*\\.[\\w.]*\\w)(?=\\s|\\)|$)(?!\\s*:)");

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
        if (names != null)
        {
            // ":user.dept.leftValue": a property of a named value becomes a parameter of its own
            Map<Object, Object> all = new LinkedHashMap<Object, Object>(names);
            Matcher path = NAMED_PATH.matcher(oql);
            StringBuffer sb = new StringBuffer();
            while (path.find())
            {
                String name = path.group(1) + path.group(2).replace('.', '_');
                try
                {
                    all.put(name, net.cyan.commons.util.BeanUtils.getValue(names.get(path.group(1)),
                            path.group(2).substring(1)));
                }
                catch (Exception ex)
                {
                    all.put(name, null);
                }
                path.appendReplacement(sb, ":" + name);
            }
            path.appendTail(sb);
            oql = sb.toString();
            names = all;
        }
        Matcher exists = EXISTS.matcher(oql);
        while (exists.find())
        {
            // "exists d in u.depts: condition" becomes a subquery running to the order by (or the end)
            String rest = oql.substring(exists.end());
            int end = topLevel(rest.toLowerCase(), " order by ", true);
            end = end < 0 ? topLevel(rest.toLowerCase(), " limit ", true) : end;
            end = end < 0 ? rest.length() : end;
            // ... or to the parenthesis that closes a group the exists stands in ("(exists d in u.depts: c) order by")
            for (int i = 0, depth = 0; i < end; i++)
            {
                depth += rest.charAt(i) == '(' ? 1 : rest.charAt(i) == ')' ? -1 : 0;
                if (depth < 0)
                    end = i;
            }
            // ... or, a condition in parentheses, to their close ("exists d in u.depts: (c) or ...")
            if (rest.startsWith("(") && closing(rest.substring(1)) >= 0)
                end = closing(rest.substring(1)) + 2;
            // a path that starts with a property of the queried entity ("user.depts" of "from UserSort usersort")
            // is taken from the entity's alias
            String path = exists.group(2);
            Matcher from = Pattern.compile("(?i)\\bfrom\\s+[\\w.]+\\s+(?:as\\s+)?(\\w+)").matcher(oql);
            String first = path.split("\\.")[0];
            if ((path.contains(".") || Character.isLowerCase(path.charAt(0))) && from.find()
                    && !first.equals(from.group(1))
                    && !Pattern.compile("(?i)[\\w.]+\\s+(?:as\\s+)?" + first + "\\b").matcher(
                    oql.substring(0, exists.start()).replaceFirst("(?is)^.*?\\bfrom\\b", "")
                            .replaceFirst("(?is)\\swhere\\s.*$", "")).find())
                path = from.group(1) + "." + path;
            oql = oql.substring(0, exists.start()) + "exists (select " + exists.group(1) + " from " + path +
                    " " + exists.group(1) + " where " + rest.substring(0, end) + ")" + rest.substring(end);
            exists = EXISTS.matcher(oql);
        }
        oql = optional(oql, names);
        if (names == null)
            oql = optionalIndexes(oql, args);
        oql = collectionJoins(oql);
        oql = joinedPaths(oql);
        oql = HINT.matcher(oql).replaceAll("");
        oql = fullText(oql, names, args);
        oql = MEMBER_IN.matcher(oql).replaceAll("$1 $2member of $3");
        String text = s.parameters(oql, args, false);
        if (names != null)
        {
            for (Map.Entry<?, ?> e : names.entrySet())
            {
                String mark = ":" + Pattern.quote(e.getKey().toString()) + "\\b";
                // an empty list (HQL would write "in ()"): no value matches it, as for the positional ones
                if (e.getValue() instanceof Collection && ((Collection<?>) e.getValue()).isEmpty())
                    text = text.replaceAll("\\(\\s*" + mark + "\\s*\\)|" + mark, "(null)");
                else if (text.matches("(?s).*" + mark + ".*"))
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
        text = s.orderSubqueries(text);
        text = outerJoins(text);
        text = selectAliases(text);
        text = NOT_EMPTY.matcher(text).replaceAll("($1 is not null and $1<>'')");
        text = IS_EMPTY.matcher(text).replaceAll("($1 is null or $1='')");
        text = COUNT_IF.matcher(text).replaceAll("sum(case when $1 then 1 else 0 end)");
        s.text = text.replaceAll("(?i)\\bsysdate\\(\\s*\\)", "current_timestamp()");
        return s;
    }

    /**
     * A path through an association of a joined alias ("od.document.title" of "select step from OdWorkSheetItem
     * step join step.od od") is joined by name ("join od.document od_document"): Hibernate refuses it as an implied
     * join when the alias is not selected. Implied joins are inner joins, so the rows stay the same.
     */
    private static String joinedPaths(String q)
    {
        int where = topLevel(q.toLowerCase(), " where ", true);
        if (where < 0)
            return q;
        List<String> aliases = new ArrayList<String>();
        Matcher join = Pattern.compile("(?i)\\bjoin\\s+(?:fetch\\s+)?[\\w.]+\\s+(?:as\\s+)?(\\w+)")
                .matcher(q.substring(0, where));
        while (join.find())
        {
            if (!join.group(1).matches("(?i)where|on|with|left|right|inner|outer|join|order|group"))
                aliases.add(join.group(1));
        }
        if (aliases.isEmpty())
            return q;
        Matcher path = Pattern.compile("(?<![\\w.:])(" + String.join("|", aliases) + ")\\.(\\w+)\\.(\\w+)").matcher(q);
        StringBuffer out = new StringBuffer();
        Map<String, String> joins = new LinkedHashMap<String, String>();
        while (path.find())
        {
            String alias = path.group(1) + "_" + path.group(2);
            joins.put(alias, " join " + path.group(1) + "." + path.group(2) + " " + alias);
            path.appendReplacement(out, Matcher.quoteReplacement(alias + "." + path.group(3)));
        }
        path.appendTail(out);
        if (joins.isEmpty())
            return q;
        String result = out.toString();
        where = topLevel(result.toLowerCase(), " where ", true);
        return result.substring(0, where) + String.join("", joins.values()) + result.substring(where);
    }

    /**
     * A path through a to-one association of a queried entity in a select of several values ("r.receiverUser user",
     * "i.document.title") is joined by name as an outer join ("left join r.receiverUser r_receiverUser"): HQL joins it
     * as an inner join, so a row without the associated one would be counted but not listed. A bare path keeps its
     * name as the value's alias.
     */
    private static String outerJoins(String q)
    {
        String lower = q.toLowerCase();
        Matcher select = Pattern.compile("(?is)^\\s*select\\s+").matcher(q);
        int from = topLevel(lower, " from ", true);
        if (!select.find() || from < select.end() || DERIVED.matcher(q).matches() || TABLE_JOIN.matcher(q).matches())
            return q;
        List<String> items = topItems(q.substring(select.end(), from));
        if (items.size() < 2)
            return q;
        int end = q.length();
        for (String word : new String[]{" where ", " group by ", " having ", " order by "})
        {
            int at = topLevel(lower.substring(from), word, true);
            end = at < 0 ? end : Math.min(end, from + at);
        }
        Map<String, String> joins = new LinkedHashMap<String, String>();
        StringBuilder list = new StringBuilder();
        Pattern path = Pattern.compile("(?<![\\w.:'])([A-Za-z_]\\w*)\\.([A-Za-z_]\\w*)(?![\\w(])");
        for (String item : items)
        {
            Matcher m = path.matcher(item);
            StringBuffer out = new StringBuffer();
            while (m.find())
            {
                String alias = m.group(1) + "_" + m.group(2);
                if (joins.containsKey(alias) || toOne(q, q.substring(from, end), m.group(1), m.group(2)))
                {
                    joins.put(alias, " left join " + m.group(1) + "." + m.group(2) + " " + alias);
                    boolean bare = item.trim().equals(m.group());
                    m.appendReplacement(out, alias + (bare ? " " + m.group(2) : ""));
                }
            }
            m.appendTail(out);
            list.append(list.length() > 0 ? "," : "").append(out);
        }
        if (joins.isEmpty())
            return q;
        return q.substring(0, select.end()) + list + q.substring(from, end) + String.join("", joins.values())
                + q.substring(end);
    }

    /**
     * Whether the field of the entity that the alias names in the outer from part (and nowhere else) is a to-one
     * association.
     */
    private static boolean toOne(String q, String outerFrom, String alias, String field)
    {
        Pattern declared = Pattern.compile("(?i)\\bfrom\\s+[\\w.]+\\s+(?:as\\s+)?" + alias + "\\b");
        Matcher from = declared.matcher(q);
        if (!declared.matcher(outerFrom).find() || !from.find() || from.find())
            return false;
        net.cyan.thunwind.PersistenceManager manager = net.cyan.thunwind.PersistenceManager.getManager("");
        for (Class<?> c = manager.getEntityClass(q, alias); c != null && c != Object.class; c = c.getSuperclass())
        {
            try
            {
                java.lang.reflect.Field f = c.getDeclaredField(field);
                return f.isAnnotationPresent(net.cyan.thunwind.annotation.ToOne.class) || manager.isEntity(f.getType());
            }
            catch (NoSuchFieldException ex)
            {
                // declared by a superclass
            }
        }
        return false;
    }

    /**
     * The number of values put at the end of each row by {@link #orderSubqueries}, which the caller drops.
     */
    int hiddenColumns;

    /**
     * An aggregate of a subquery in the order part ("order by min(select d.leftValue from u.depts d where ...)"),
     * which HQL runs only in the select part: the subquery (its aggregate taken inside) becomes a select item
     * the order names by its alias.
     */
    private String orderSubqueries(String q)
    {
        int order = topLevel(q.toLowerCase(), " order by ", false);
        Matcher select = Pattern.compile("(?is)^\\s*select\\s+").matcher(q);
        if (order < 0 || !select.find())
            return q;
        Matcher m = Pattern.compile("(?is)\\b(min|max|sum|avg|count)\\(\\s*(select\\s.*)").matcher(q);
        while (m.find(order))
        {
            int close = closing(m.group(2));
            int from = topLevel(q.substring(select.end()).toLowerCase(), " from ", true);
            if (close < 0 || from < 0)
                return q;
            String sub = m.group(2).substring(0, close).replaceFirst("(?is)^select\\s+(.*?)\\s+from\\s",
                    "select " + Matcher.quoteReplacement(m.group(1)) + "($1) from ");
            String alias = "order_" + ++hiddenColumns;
            from += select.end();
            q = q.substring(0, from) + ", (" + sub + ") as " + alias + q.substring(from, m.start()) + alias +
                    q.substring(m.start(2) + close + 1);
            order = topLevel(q.toLowerCase(), " order by ", false);
            m = Pattern.compile("(?is)\\b(min|max|sum|avg|count)\\(\\s*(select\\s.*)").matcher(q);
        }
        return q;
    }

    /**
     * Whether the HQL selects from a derived table (a subquery in the from part), which HQL cannot run: such a
     * query runs as SQL ({@link #nativeSql}).
     */
    boolean isDerived()
    {
        return DERIVED.matcher(text).matches() || TABLE_JOIN.matcher(text).matches();
    }

    /**
     * A join to a table by its name in brackets ("inner join [ODARCHIVEEXPLOGFILES] tmp on ..."), a table no
     * entity maps (e.g. a many-to-many link table): HQL cannot join it, so such a query runs as SQL.
     */
    private static final Pattern TABLE_JOIN = Pattern.compile("(?is).*\\bjoin\\s+\\[\\w+\\].*");

    /**
     * The SQL form of an HQL text whose columns are named as the fields: entity names become table names; a
     * select of a bare alias becomes "alias.*". Returns the SQL and, when an entity is selected, its alias.
     */
    String[] nativeSql(Map<String, String> tables)
    {
        Matcher m = Pattern.compile("[\\w.]+").matcher(text.replaceAll("(?i)\\bjoin\\s+\\[(\\w+)\\]", "join $1"));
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
        int markStart = start;
        int markEnd = end;
        for (int depth = 0; start > 0; start--)
        {
            char c = lower.charAt(start - 1);
            depth += c == ')' ? 1 : c == '(' ? -1 : 0;
            if (depth < 0 || depth == 0 && (endsWithWord(lower, start, " and ") || endsWithWord(lower, start, " or ") ||
                    endsWithWord(lower, start, " where ")))
                break;
        }
        if (start > 0 && lower.charAt(start - 1) == '(')
        {
            // a mark in a tuple comparison ("(updateTime,leftValue,deptId)>(?1,?2,?3)"): the element is left out
            // of both tuples ("(updateTime)>(?1)"), the whole comparison when it was the last one
            int close = start;
            for (int depth = 0; close < q.length() && depth >= 0; close++)
                depth += lower.charAt(close) == '(' ? 1 : lower.charAt(close) == ')' ? -1 : 0;
            List<String> rhs = topItems(q.substring(start, close - 1));
            int op = start - 2;
            while (op >= 0 && " <>=!".indexOf(q.charAt(op)) >= 0)
                op--;
            if (op > 0 && q.charAt(op) == ')')
            {
                int open = op;
                for (int depth = 0; open >= 0; open--)
                {
                    depth += q.charAt(open) == ')' ? 1 : q.charAt(open) == '(' ? -1 : 0;
                    if (depth == 0)
                        break;
                }
                List<String> lhs = topItems(q.substring(open + 1, op));
                String mark = q.substring(markStart, markEnd);
                int k = -1;
                for (int i = 0; i < rhs.size(); i++)
                    k = k < 0 && rhs.get(i).trim().equals(mark.trim()) ? i : k;
                if (k < 0 || lhs.size() != rhs.size() || rhs.size() == 1)
                    return dropCondition(q, open, close);
                lhs.remove(k);
                rhs.remove(k);
                return q.substring(0, open) + "(" + String.join(",", lhs) + ")" + q.substring(op + 1, start)
                        + String.join(",", rhs) + ")" + q.substring(close);
            }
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

    /**
     * The full-text conditions: "contains(a.f1, ..., a.fn, q)", a field holding the text q, and "match(a.f1, ..., a.fn,
     * q)", a row whose text holds every word of q: from the full-text index the index jobs keep for the entity
     * (FullTextIndexGenerator), else like contains.
     */
    private static String fullText(String oql, Map<?, ?> names, Object[] args)
    {
        Matcher m = CONTAINS.matcher(oql);
        StringBuffer sb = new StringBuffer();
        while (m.find())
        {
            String[] parts = m.group(2).split(",");
            String q = parts[parts.length - 1].trim();
            String condition = null;
            if (m.group(1).equalsIgnoreCase("match") && parts.length > 1)
                condition = indexed(oql, parts[0].trim(), value(q, names, args));
            if (condition == null)
            {
                StringBuilder like = new StringBuilder("(");
                for (int i = 0; i < parts.length - 1; i++)
                    like.append(i > 0 ? " or " : "").append(parts[i].trim()).append(" like concat('%',").append(q)
                            .append(",'%')");
                condition = like.append(')').toString();
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(condition));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * The value of a parameter (":1", "?1", ":name") or a quoted text, null for another expression.
     */
    private static Object value(String q, Map<?, ?> names, Object[] args)
    {
        if (q.matches("[:?]\\d+"))
        {
            int i = Integer.parseInt(q.substring(1)) - 1;
            return names == null && i >= 0 && i < args.length ? args[i] : null;
        }
        if (q.startsWith(":") && names != null)
            return names.get(q.substring(1));
        return q.matches("'[^']*'") ? q.substring(1, q.length() - 1) : null;
    }

    /**
     * "alias.key in (...)" of the rows of the alias's entity that the full-text index finds for the text, or null
     * when the entity has no index.
     */
    private static String indexed(String oql, String field, Object text)
    {
        if (!(text instanceof String) || !field.contains("."))
            return null;
        String alias = field.substring(0, field.indexOf('.'));
        try
        {
            net.cyan.thunwind.PersistenceManager manager = net.cyan.thunwind.PersistenceManager.getManager("");
            Class<?> type = manager.getEntityClass(oql, alias);
            List<Object> keys = type == null ? null
                    : net.cyan.thunwind.fulltext.FullTextIndexGenerator.search(type, (String) text);
            List<net.cyan.thunwind.map.ColumnMap> keyFields = keys == null ? null
                    : manager.getEntityMap(type).getKeyFields();
            if (keyFields == null || keyFields.size() != 1)
                return null;
            StringBuilder in = new StringBuilder();
            for (Object key : keys)
                in.append(in.length() > 0 ? "," : "").append(key instanceof Number ? key.toString()
                        : "'" + String.valueOf(key).replace("'", "''") + "'");
            return in.length() == 0 ? "1=0" : alias + "." + keyFields.get(0).getField() + " in (" + in + ")";
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * The comma separated items of a list, commas inside parentheses left alone.
     */
    private static List<String> topItems(String list)
    {
        List<String> items = new ArrayList<String>();
        int depth = 0;
        int from = 0;
        for (int i = 0; i <= list.length(); i++)
        {
            char c = i < list.length() ? list.charAt(i) : ',';
            depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            if (c == ',' && depth == 0)
            {
                items.add(list.substring(from, i));
                from = i + 1;
            }
        }
        return items;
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
        else
        {
            // optional positional marks, as in OQL: a bare "?" is the next one, "?N" argument N
            sql = optionalIndexes(numberMarks(sql), args);
        }
        s.text = s.parameters(sql, args, true);
        return s;
    }

    /**
     * Gives each bare "?" outside quoted text its argument number ("?N"), counting on from the marks before it.
     */
    private static String numberMarks(String q)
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
                    (i == 0 || q.charAt(i - 1) != ':') && !(i + 1 < n && Character.isJavaIdentifierStart(q.charAt(i + 1)));
            if (!mark)
            {
                out.append(c);
                continue;
            }
            int j = i + 1;
            while (j < n && Character.isDigit(q.charAt(j)))
                j++;
            if (j > i + 1)
            {
                next = Integer.parseInt(q.substring(i + 1, j)) + 1;
                out.append(q, i, j);
            }
            else if (c == ':')
            {
                out.append(c);
                next++;
            }
            else
                out.append('?').append(next++);
            i = j - 1;
        }
        return out.toString();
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
                    // "in ?2" without parentheses gets them ("DEPTID in ?2" of StatDataDao)
                    boolean paren = out.toString().matches("(?is).*\\bin\\s*$");
                    out.append(paren ? "(" : "");
                    for (int k = 0; k < values.size(); k++)
                        out.append(k == 0 ? "?" : ",?");
                    if (values.isEmpty())
                        out.append("null");
                    out.append(paren ? ")" : "");
                    positional.addAll(values);
                }
            }
            else if (isEmpty(value) && value != null && !"".equals(value))
            {
                // an empty list (HQL would write "in ()"): no value matches it, as in SQL
                out.append(out.toString().trim().endsWith("(") ? "null" : "(null)");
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
     * Whether the query groups its rows (a top-level group by).
     */
    static boolean isGrouped(String hql)
    {
        return topLevel(hql.toLowerCase(), " group by ", true) >= 0;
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

    /**
     * OQL names a selected value with a bare alias ("select u.userId id, ..."), which HQL takes only after "as":
     * "as" is put before each bare alias of the outer select list.
     */
    private static String selectAliases(String q)
    {
        Matcher select = Pattern.compile("(?is)^\\s*select\\s+").matcher(q);
        if (!select.find())
            return q;
        int from = topLevel(q.substring(select.end()).toLowerCase(), " from ", true);
        if (from < 0)
            return q;
        from += select.end();
        StringBuilder list = new StringBuilder();
        int depth = 0;
        int start = select.end();
        for (int i = start; i <= from; i++)
        {
            char c = i < from ? q.charAt(i) : ',';
            depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            if (c != ',' || depth != 0)
                continue;
            String item = q.substring(start, i);
            Matcher a = SELECT_ALIAS.matcher(item);
            if (a.matches() && !a.group(1).trim().matches("(?is)(.*\\s)?(distinct|as|all)")
                    && !a.group(2).matches("(?i)end|asc|desc|as|from"))
                item = a.group(1) + " as " + a.group(2);
            list.append(list.length() > 0 ? "," : "").append(item);
            start = i + 1;
        }
        return q.substring(0, select.end()) + list + q.substring(from);
    }

    /**
     * The place of the ")" that closes the group enclosing the start of the text, or -1.
     */
    private static int closing(String s)
    {
        int depth = 0;
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '(')
                depth++;
            else if (c == ')' && depth-- == 0)
                return i;
        }
        return -1;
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
