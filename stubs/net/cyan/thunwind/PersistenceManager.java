// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.registry.StandardServiceRegistry;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.engine.spi.SessionFactoryImplementor;

import net.cyan.commons.transaction.TransactionMode;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.dialect.Dialect;
import net.cyan.thunwind.fulltext.FullTextEngine;
import net.cyan.thunwind.map.ColumnMap;
import net.cyan.thunwind.map.EntityMap;

/**
 * Manages one configured database over Hibernate 5.6: the mapping built from the entity annotations, the
 * session bound to the current thread while a transaction runs, key generation. Managers are looked up by
 * name; "" is the default one (every name gives the default one in this stand-in).
 */
public class PersistenceManager
{
    private static final Logger LOGGER = Logger.getLogger(PersistenceManager.class.getName());

    /**
     * Kept so that its level (warnings only) stays set.
     */
    private static final Logger HIBERNATE_LOGGER = Logger.getLogger("org.hibernate");

    private static volatile PersistenceManager defaultManager;

    /**
     * Work done with the Hibernate session of the current transaction.
     */
    public interface Work<T>
    {
        T run(org.hibernate.Session session) throws Exception;
    }

    private final SessionFactory factory;

    private final Map<Class<?>, EntityMap<?>> maps;

    private final Dialect dialect;

    private final ThreadLocal<HibernateSession> current = new ThreadLocal<HibernateSession>();

    /**
     * The user and password of the connections opened outside the pool ({@link #openConnection()}).
     */
    private String connectionUser;

    private String connectionPassword;

    private final ThreadLocal<LooseSession> loose = new ThreadLocal<LooseSession>();

    private final Map<String, AtomicLong> lastKeys = new ConcurrentHashMap<String, AtomicLong>();

    private PersistenceManager(SessionFactory factory, Map<Class<?>, EntityMap<?>> maps)
    {
        this.factory = factory;
        this.maps = maps;
        final String name = ((SessionFactoryImplementor) factory).getJdbcServices().getDialect().getClass()
                .getSimpleName().toLowerCase();
        this.dialect = new Dialect()
        {
            public String getName()
            {
                return name;
            }

            public String transferKeyWord(String word)
            {
                return word;
            }
        };
    }

    /**
     * Opens the database named by the settings (jdbc.url, jdbc.user, jdbc.password, any hibernate.* setting)
     * and maps every class marked with {@link Entity}; the schema is updated (hibernate.hbm2ddl.auto=update).
     */
    public static synchronized void init(Properties settings, List<Class<?>> classes)
    {
        if (HIBERNATE_LOGGER.getLevel() == null)
            HIBERNATE_LOGGER.setLevel(java.util.logging.Level.WARNING);
        List<Class<?>> entities = new ArrayList<Class<?>>();
        Map<String, Integer> simpleNames = new HashMap<String, Integer>();
        for (Class<?> c : classes)
        {
            if (c.isAnnotationPresent(Entity.class) && !c.isInterface() && !c.isAnnotation())
            {
                entities.add(c);
                simpleNames.merge(c.getSimpleName(), 1, Integer::sum);
            }
        }
        StandardServiceRegistryBuilder builder = new StandardServiceRegistryBuilder()
                .applySetting("hibernate.connection.url",
                        h2Url(settings.getProperty("jdbc.url", "jdbc:h2:mem:oa;MODE=MySQL;DB_CLOSE_DELAY=-1"), entities))
                .applySetting("hibernate.connection.username", settings.getProperty("jdbc.user", "sa"))
                .applySetting("hibernate.connection.password", settings.getProperty("jdbc.password", ""))
                .applySetting("hibernate.connection.pool_size", "20")
                .applySetting("hibernate.connection.provider_class",
                        net.cyan.commons.pool.database.TrackedConnectionProvider.class.getName())
                .applySetting("hibernate.session_factory.statement_inspector",
                        net.cyan.commons.pool.database.TrackedConnectionProvider.Inspector.class.getName())
                .applySetting("hibernate.hbm2ddl.auto", "update")
                .applySetting("hibernate.enable_lazy_load_no_trans", "true")
                .applySetting("hibernate.ejb.metamodel.population", "disabled")
                .applySetting("hibernate.temp.use_jdbc_metadata_defaults", "true");
        if (settings.getProperty("jdbc.driver") != null)
            builder.applySetting("hibernate.connection.driver_class", settings.getProperty("jdbc.driver"));
        for (String name : settings.stringPropertyNames())
        {
            if (name.startsWith("hibernate."))
                builder.applySetting(name, settings.getProperty(name));
        }
        StandardServiceRegistry registry = builder.build();
        MetadataSources sources = new MetadataSources(registry);
        Mapping mapping = new Mapping(entities);
        for (Class<?> c : entities)
        {
            try
            {
                String xml = mapping.build(c, simpleNames.get(c.getSimpleName()) == 1);
                sources.addInputStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            }
            catch (RuntimeException ex)
            {
                LOGGER.warning("entity " + c.getName() + " not mapped: " + ex + (ex.getCause() == null ? "" :
                        " / " + ex.getCause() + (ex.getCause().getCause() == null ? "" : " / " + ex.getCause().getCause())));
            }
        }
        PersistenceManager manager = new PersistenceManager(sources.buildMetadata().getSessionFactoryBuilder()
                .applyInterceptor(new InjectingInterceptor()).build(), mapping.getMaps());
        manager.connectionUser = settings.getProperty("jdbc.user", "sa");
        manager.connectionPassword = settings.getProperty("jdbc.password", "");
        defaultManager = manager;
        LOGGER.info("mapped " + mapping.getMaps().size() + " entities");
    }

    /**
     * An H2 url gets NON_KEYWORDS for the H2 keywords that entities use as column names (value, year, ...).
     */
    private static String h2Url(String url, List<Class<?>> entities)
    {
        if (!url.startsWith("jdbc:h2:") || url.toUpperCase().contains("NON_KEYWORDS"))
            return url;
        List<String> words = Arrays.asList("VALUE", "YEAR", "MONTH", "DAY", "HOUR", "MINUTE", "SECOND", "KEY", "USER",
                "ROW", "ROWS", "TOP", "RANGE", "GROUPS", "INTERVAL", "ARRAY", "END", "LIMIT", "OFFSET", "DEFAULT", "IF",
                "REGEXP", "QUALIFY", "WINDOW", "MINUS", "ROWNUM", "SYSTEM_USER", "CURRENT_USER", "UNKNOWN", "ANY", "SOME");
        java.util.Set<String> used = new java.util.TreeSet<String>();
        for (Class<?> c : entities)
        {
            for (java.lang.reflect.Field f : Mapping.fields(c))
            {
                if (words.contains(f.getName().toUpperCase()))
                    used.add(f.getName().toUpperCase());
            }
        }
        return used.isEmpty() ? url : url + ";NON_KEYWORDS=" + String.join(",", used);
    }

    /**
     * The manager of the given name ("" is the default one).
     */
    public static PersistenceManager getManager(String name)
    {
        if (defaultManager == null)
            throw new IllegalStateException("the persistence manager is not started (net.cyan.nest.Application.start)");
        return defaultManager;
    }

    public SessionFactory getSessionFactory()
    {
        return factory;
    }

    /**
     * The session bound to the current thread, or null outside a transaction.
     */
    public Session currentSession()
    {
        return current.get();
    }

    /**
     * A session of its own, not bound to the thread (for work outside any transaction); the caller closes it.
     */
    public Session openSession()
    {
        return new HibernateSession(this, factory.openSession());
    }

    /**
     * Runs the work as the transaction mode asks: required joins the current transaction or runs in a new
     * one (committed at the end, rolled back on an exception); not_supported runs outside the current one;
     * supported runs in the current one, else as required; none runs the work as it is.
     */
    public <T> T transaction(TransactionMode mode, Callable<T> work) throws Exception
    {
        // supported joins the current transaction; with none it still gives the work a session of its own
        // (callers like CollectTrackPage.loadPage use currentSession()), as required does
        if (mode == TransactionMode.none || (mode == TransactionMode.supported && current.get() != null))
            return work.call();
        if (mode == TransactionMode.not_supported)
        {
            HibernateSession saved = current.get();
            current.remove();
            try
            {
                return work.call();
            }
            finally
            {
                if (saved != null)
                    current.set(saved);
            }
        }
        if (current.get() != null)
            return work.call();
        HibernateSession session = new HibernateSession(this, factory.openSession());
        current.set(session);
        Transaction tx = session.getHibernateSession().beginTransaction();
        try
        {
            T result = work.call();
            session.getHibernateSession().flush();
            tx.commit();
            return result;
        }
        catch (Throwable ex)
        {
            if (tx.isActive())
                tx.rollback();
            throw ex;
        }
        finally
        {
            current.remove();
            session.getHibernateSession().close();
        }
    }

    /**
     * Runs the work with the session of the current transaction (or in a transaction of its own), then writes
     * its changes and detaches the entities it read, so that entities behave as plain values.
     */
    public <T> T work(final Work<T> work) throws Exception
    {
        HibernateSession session = current.get();
        if (session == null)
        {
            return transaction(TransactionMode.required, new Callable<T>()
            {
                public T call() throws Exception
                {
                    return work(work);
                }
            });
        }
        org.hibernate.Session s = session.getHibernateSession();
        try
        {
            T result = work.run(s);
            s.flush();
            return result;
        }
        finally
        {
            s.clear();
        }
    }

    void unbind(HibernateSession session)
    {
        if (current.get() == session)
            current.remove();
    }

    /**
     * The session of the current thread outside a transaction ({@link LooseSession}): one per thread, reused
     * until it is closed.
     */
    public Session looseSession()
    {
        LooseSession session = loose.get();
        if (session == null)
        {
            session = new LooseSession(this);
            loose.set(session);
        }
        return session;
    }

    void unbind(LooseSession session)
    {
        if (loose.get() == session)
            loose.remove();
    }

    /**
     * A new JDBC connection to the database (auto-commit, not from the pool); the caller closes it.
     */
    public java.sql.Connection openConnection() throws java.sql.SQLException
    {
        return java.sql.DriverManager.getConnection(String.valueOf(factory.getProperties().get("hibernate.connection.url")),
                connectionUser, connectionPassword);
    }

    public Dialect getDialect()
    {
        return dialect;
    }

    /**
     * Whether the class is a mapped entity.
     */
    public boolean isEntity(Class<?> type)
    {
        return maps.containsKey(type);
    }

    /**
     * The mapped entities that extend the given entity class with a table of their own (not the class itself).
     */
    public List<Class<?>> getEntitySubclasses(Class<?> type)
    {
        List<Class<?>> subclasses = new ArrayList<Class<?>>();
        for (Class<?> c : maps.keySet())
        {
            if (c != type && type.isAssignableFrom(c))
                subclasses.add(c);
        }
        return subclasses;
    }

    /**
     * The table names of the entities by entity name (simple name when unique, and full class name).
     */
    public Map<String, String> getTableNames()
    {
        Map<String, String> names = new HashMap<String, String>();
        Map<String, Integer> counts = new HashMap<String, Integer>();
        for (EntityMap<?> map : maps.values())
            counts.merge(map.getType().getSimpleName(), 1, Integer::sum);
        for (EntityMap<?> map : maps.values())
        {
            names.put(map.getType().getName(), map.getTable());
            if (counts.get(map.getType().getSimpleName()) == 1)
                names.put(map.getType().getSimpleName(), map.getTable());
        }
        return names;
    }

    /**
     * The entity class given to an alias in the from part of a query ("from Entity alias"), or null.
     */
    public Class<?> getEntityClass(String query, String alias)
    {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)\\bfrom\\s+([\\w.]+)\\s+(?:as\\s+)?" + alias + "\\b")
                .matcher(query);
        if (!m.find())
            return null;
        for (EntityMap<?> map : maps.values())
        {
            if (map.getType().getName().equals(m.group(1)) || map.getType().getSimpleName().equals(m.group(1)))
                return map.getType();
        }
        return null;
    }

    /**
     * The mapping of the entity class to its table.
     */
    @SuppressWarnings("unchecked")
    public <T> EntityMap<T> getEntityMap(Class<T> type) throws Exception
    {
        EntityMap<T> map = (EntityMap<T>) maps.get(type);
        if (map == null)
            throw new IllegalArgumentException(type.getName() + " is not a mapped entity");
        return map;
    }

    /**
     * Gives the empty {@link Generatable} key fields of a new entity their value: the next number after the
     * greatest one in the table, or a random text for a text key.
     */
    public void generateKeys(Object entity) throws Exception
    {
        EntityMap<?> map = getEntityMap(entity.getClass());
        for (ColumnMap key : map.getKeyFields())
        {
            // empty: null for an object type, 0 for a primitive one (a wrapper key of 0 is a value)
            Object value = key.get(entity);
            if (key.getAnnotation(Generatable.class) == null || value != null &&
                    !(key.getType().isPrimitive() && value instanceof Number && ((Number) value).longValue() == 0))
                continue;
            Class<?> t = key.getType();
            if (t == String.class)
            {
                key.set(entity, java.util.UUID.randomUUID().toString().replace("-", ""));
                continue;
            }
            final String hql = "select max(e." + key.getField() + ") from " + entity.getClass().getName() + " e";
            AtomicLong last = lastKeys.computeIfAbsent(map.getTable() + "." + key.getField(), k -> new AtomicLong(-1));
            synchronized (last)
            {
                if (last.get() < 0)
                {
                    Object max = work(s -> s.createQuery(hql).uniqueResult());
                    last.set(max == null ? 0 : ((Number) max).longValue());
                }
                long next = last.incrementAndGet();
                key.set(entity, t == Integer.class || t == int.class ? (Object) (int) next : (Object) next);
            }
        }
    }

    /**
     * The full-text engine: this stand-in splits a query text at blanks.
     */
    public FullTextEngine getFullTextIndexEngine()
    {
        return text -> text == null ? new ArrayList<String>() :
                new ArrayList<String>(Arrays.asList(text.trim().split("\\s+")));
    }

    /**
     * Loaded entities that have {@code @Inject} fields of their own (a DAO provider of ManualInfo) get them from
     * the container, as the framework does for what it loads.
     */
    private static final class InjectingInterceptor extends org.hibernate.EmptyInterceptor
    {
        private static final java.util.Map<Class<?>, Boolean> INJECTED = new java.util.concurrent.ConcurrentHashMap<>();

        @Override
        public boolean onLoad(Object entity, java.io.Serializable id, Object[] state, String[] names,
                              org.hibernate.type.Type[] types)
        {
            if (INJECTED.computeIfAbsent(entity.getClass(), InjectingInterceptor::hasInjections))
            {
                try
                {
                    net.cyan.nest.BeanContainer.getContainer().inject(entity);
                }
                catch (Exception ex)
                {
                    LOGGER.warning("injection of " + entity.getClass().getName() + " failed: " + ex);
                }
            }
            return false;
        }

        private static boolean hasInjections(Class<?> type)
        {
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
            {
                for (java.lang.reflect.Field f : c.getDeclaredFields())
                {
                    if (f.getAnnotation(net.cyan.nest.annotation.Inject.class) != null
                            && !java.lang.reflect.Modifier.isStatic(f.getModifiers()))
                        return true;
                }
            }
            return false;
        }
    }
}
