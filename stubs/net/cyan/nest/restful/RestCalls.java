// Stand-in for the net.cyan framework: runs the abstract @Call methods of restful clients.
package net.cyan.nest.restful;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.json.JsonParser;
import net.cyan.commons.util.json.JsonSerializer;
import net.cyan.nest.Application;

/**
 * Runs a {@link Call} method of a client object over HTTP: the client's {@link BeforeCall} method first, then a
 * request to the client's {@code url} + {@link Prefix} + the call path ({@link Path} arguments put into its
 * {name} / [name] placeholders) with the {@link Param} fields and arguments as parameters, the {@link Header}
 * fields (a Map field gives several) as headers, and the {@link RequestBody} arguments as a JSON body (a form
 * with {@link Form}, multipart when it holds an {@link InputFile}). The JSON answer is converted to the method's
 * return type ({@link Return} picks a member), another answer to an {@link InputFile} is the file; a 404 that is no
 * JSON throws FileNotFoundException, as the JDK's connection does;
 * an HTTP error, an answer {"success": false, "code", "message"}, or one whose {@link Fail} code member (of the
 * method, else of the client) is there and not 0 throws {@link RestfulException}. A call that sends a "userName"
 * header (an interface user) goes to the ".page" form of its path. A client without a {@code url} field (or whose url
 * is null) is sent to the setting {@code <client class name>.url}: a System property, else cyan.properties.
 */
public final class RestCalls
{
    private RestCalls()
    {
    }

    public static boolean isCall(Method method)
    {
        return method.isAnnotationPresent(Call.class);
    }

    public static Object call(Object client, Method method, Object[] args) throws Exception
    {
        Class<?> type = client.getClass();
        BeforeCall before = annotation(type, BeforeCall.class);
        if (before != null)
            find(type, before.value()).invoke(client);

        Call call = method.getAnnotation(Call.class);
        Prefix prefix = method.getAnnotation(Prefix.class);
        if (prefix == null)
            prefix = annotation(type, Prefix.class);
        String path = call.path();
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        Map<String, String> headers = new LinkedHashMap<String, String>();
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        Object wholeBody = null;
        String url = null;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
        {
            for (Field f : c.getDeclaredFields())
            {
                if (Modifier.isStatic(f.getModifiers()))
                    continue;
                f.setAccessible(true);
                Object value = f.get(client);
                if ("url".equals(f.getName()) && url == null && value != null)
                    url = value.toString();
                Param param = f.getAnnotation(Param.class);
                if (param != null && value != null)
                    params.putIfAbsent(param.value().isEmpty() ? f.getName() : param.value(), value);
                Header header = f.getAnnotation(Header.class);
                if (header != null && value instanceof Map)
                {
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
                        headers.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                }
                else if (header != null && value != null)
                    headers.put(header.name().isEmpty() ? f.getName() : header.name(), value.toString());
            }
        }
        if (url == null)
            url = settingUrl(type);
        Parameter[] parameters = method.getParameters();
        for (int i = 0; i < parameters.length; i++)
        {
            Object value = args[i];
            Path p = parameters[i].getAnnotation(Path.class);
            Param param = parameters[i].getAnnotation(Param.class);
            RequestBody rb = parameters[i].getAnnotation(RequestBody.class);
            if (p != null)
            {
                String name = p.value().isEmpty() ? parameters[i].getName() : p.value();
                String text = value == null ? "" : value.toString();
                path = path.replace("[" + name + "]", text).replace("{" + name + "}", URLEncoder.encode(text, "UTF-8"));
            }
            else if (rb != null && rb.value().isEmpty())
                wholeBody = value;
            else if (rb != null)
                body.put(rb.value(), value);
            else if (value != null)
                params.put(param == null || param.value().isEmpty() ? parameters[i].getName() : param.value(), value);
        }

        // a call signed with an interface user name goes to the page form of the url ("/x/y.page"), the form
        // the receiving application lets such calls in at
        if (headers.containsKey("userName") && !path.substring(path.lastIndexOf('/') + 1).contains("."))
            path += ".page";
        String address = (url == null ? "" : url.replaceAll("/+$", "")) + (prefix == null ? "" : prefix.value()) + path;
        boolean get = call.method() == HttpMethod.GET || call.method().name().equals("DELETE");
        boolean form = method.isAnnotationPresent(Form.class) || (wholeBody == null && body.isEmpty() && !get);
        String query = encode(params);
        if (!query.isEmpty() && !form)
            address += (address.contains("?") ? "&" : "?") + query;
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setRequestMethod(call.method().name());
        for (Map.Entry<String, String> e : headers.entrySet())
            connection.setRequestProperty(e.getKey(), e.getValue());
        if (!get)
        {
            String text;
            boolean multipart = false;
            for (Object v : body.values())
                multipart |= v instanceof InputFile;
            if (multipart)
            {
                // a file in the body goes as multipart/form-data, each other body value and parameter a field
                String boundary = "----restcall" + System.nanoTime();
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                connection.setDoOutput(true);
                Map<String, Object> all = new LinkedHashMap<String, Object>(params);
                all.putAll(body);
                try (OutputStream out = connection.getOutputStream())
                {
                    for (Map.Entry<String, Object> e : all.entrySet())
                    {
                        InputFile file = e.getValue() instanceof InputFile ? (InputFile) e.getValue() : null;
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\""
                                + (file == null ? "" : "; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                                + (file.getContentType() == null ? "application/octet-stream" : file.getContentType()))
                                + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                        out.write(file != null ? file.getBytes()
                                : String.valueOf(e.getValue()).getBytes(StandardCharsets.UTF_8));
                        out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                    }
                    out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                }
                text = null;
            }
            else if (form)
            {
                Map<String, Object> all = new LinkedHashMap<String, Object>(params);
                all.putAll(body);
                text = encode(all);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            }
            else
            {
                text = new JsonSerializer().serialize(wholeBody != null ? wholeBody : body).toString();
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            }
            if (text != null)
            {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream())
                {
                    out.write(text.getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        int status = connection.getResponseCode();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null)
        {
            try (InputStream i = in)
            {
                i.transferTo(bytes);
            }
        }
        String answer = bytes.toString("UTF-8");
        Object json = null;
        String trimmed = answer.trim();
        if (trimmed.startsWith("{") || trimmed.startsWith("["))
            json = new JsonParser(trimmed).parse();
        if (status == HttpURLConnection.HTTP_NOT_FOUND && json == null)
            throw new FileNotFoundException(address);
        if (json instanceof Map && Boolean.FALSE.equals(((Map<?, ?>) json).get("success")) || status >= 400)
        {
            Map<?, ?> m = json instanceof Map ? (Map<?, ?>) json : new LinkedHashMap<Object, Object>();
            throw new RestfulException(m.get("code") == null ? String.valueOf(status) : m.get("code").toString(),
                    m.get("message") == null ? answer : m.get("message").toString());
        }
        Fail fail = method.getAnnotation(Fail.class);
        if (fail == null)
            fail = annotation(type, Fail.class);
        Object code = fail == null || !(json instanceof Map) ? null : ((Map<?, ?>) json).get(fail.code());
        if (code != null && (code instanceof Number ? ((Number) code).doubleValue() != 0 : !"0".equals(code.toString())))
        {
            Object message = ((Map<?, ?>) json).get(fail.message());
            throw new RestfulException(code.toString(), message == null ? answer : message.toString());
        }
        Type returnType = method.getGenericReturnType();
        if (returnType == void.class || returnType == Void.class)
            return null;
        if (json == null && returnType == InputFile.class)
        {
            // a file answer: its name from Content-Disposition, else the last part of the path
            String disposition = connection.getHeaderField("Content-Disposition");
            String name = disposition != null && disposition.contains("filename=")
                    ? disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "").trim()
                    : path.substring(path.lastIndexOf('/') + 1).replaceAll("\\?.*", "");
            return new InputFile(bytes.toByteArray(), name, connection.getContentType());
        }
        Return ret = method.getAnnotation(Return.class);
        if (ret != null && !ret.value().isEmpty() && json instanceof Map)
            json = ((Map<?, ?>) json).get(ret.value());
        if (json == null)
            return returnType == String.class ? answer : null;
        return convert(json, returnType);
    }

    /**
     * Converts parsed JSON to the type, resolving a generic bean's type variables (ListResult&lt;DeptInfo&gt;).
     */
    private static Object convert(Object json, Type type) throws Exception
    {
        if (type instanceof ParameterizedType && json instanceof Map
                && !Map.class.isAssignableFrom((Class<?>) ((ParameterizedType) type).getRawType()))
        {
            Class<?> raw = (Class<?>) ((ParameterizedType) type).getRawType();
            TypeVariable<?>[] vars = raw.getTypeParameters();
            Type[] actual = ((ParameterizedType) type).getActualTypeArguments();
            Object bean = raw.getDeclaredConstructor().newInstance();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) json).entrySet())
            {
                Field f = field(raw, String.valueOf(e.getKey()));
                if (f == null || Modifier.isStatic(f.getModifiers()))
                    continue;
                f.setAccessible(true);
                f.set(bean, convert(e.getValue(), resolve(f.getGenericType(), vars, actual)));
            }
            return bean;
        }
        return new JsonParser(new JsonSerializer().serialize(json).toString()).parse(type);
    }

    private static Type resolve(Type t, TypeVariable<?>[] vars, Type[] actual)
    {
        for (int i = 0; i < vars.length; i++)
        {
            if (vars[i].equals(t))
                return actual[i];
        }
        if (t instanceof ParameterizedType)
        {
            final ParameterizedType p = (ParameterizedType) t;
            final Type[] args = p.getActualTypeArguments().clone();
            for (int i = 0; i < args.length; i++)
                args[i] = resolve(args[i], vars, actual);
            return new ParameterizedType()
            {
                public Type[] getActualTypeArguments()
                {
                    return args;
                }

                public Type getRawType()
                {
                    return p.getRawType();
                }

                public Type getOwnerType()
                {
                    return p.getOwnerType();
                }
            };
        }
        return t;
    }

    private static Field field(Class<?> c, String name)
    {
        for (; c != null && c != Object.class; c = c.getSuperclass())
        {
            try
            {
                return c.getDeclaredField(name);
            }
            catch (NoSuchFieldException ex)
            {
                // look in the superclass
            }
        }
        return null;
    }

    /**
     * The setting {@code <class name>.url} of the client's class or a superclass (a System property, else the
     * application's settings), null when there is none.
     */
    private static String settingUrl(Class<?> type)
    {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
        {
            String key = c.getName() + ".url";
            String value = System.getProperty(key, Application.getSettings().getProperty(key));
            if (value != null && !value.isEmpty())
                return value;
        }
        return null;
    }

    private static String encode(Map<String, Object> params) throws Exception
    {
        List<String> parts = new ArrayList<String>();
        for (Map.Entry<String, Object> e : params.entrySet())
        {
            if (e.getValue() != null)
                parts.add(URLEncoder.encode(e.getKey(), "UTF-8") + "=" + URLEncoder.encode(e.getValue().toString(), "UTF-8"));
        }
        return String.join("&", parts);
    }

    private static <A extends java.lang.annotation.Annotation> A annotation(Class<?> type, Class<A> a)
    {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
        {
            A found = c.getAnnotation(a);
            if (found != null)
                return found;
        }
        return null;
    }

    private static Method find(Class<?> type, String name) throws Exception
    {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
        {
            for (Method m : c.getDeclaredMethods())
            {
                if (m.getName().equals(name) && m.getParameterCount() == 0)
                {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        throw new NoSuchMethodException(name);
    }
}
