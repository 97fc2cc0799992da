// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.job;

import java.io.InputStream;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.DataConvert;
import net.cyan.commons.util.PropertyInfo;
import net.cyan.nest.BeanContainer;

/**
 * Runs the jobs of a jobs setting (an XML file on the class path, {@code jobs.xml} by default):
 * <pre>
 * &lt;jobs&gt;
 *   &lt;job class="a.InitJob" run="init"/&gt;                 once at start, in order, before requests
 *   &lt;job class="a.StartJob" run="start" delay="30s"/&gt;    once, in the background, after start
 *   &lt;job class="a.PollJob" interval="5m" delay="1m"/&gt;     repeated (s, m, h, d; delay: first run)
 *   &lt;job class="a.NightJob" at="02:30" days="MON,FRI"/&gt;  daily (or on the named days) at a time
 *   &lt;job class="a.Job" interval="1h" enabled="false"&gt;     listed but not run
 *     &lt;property name="startSwitch" value="true"/&gt;       set on the instance (converted to its type)
 *   &lt;/job&gt;
 * &lt;/jobs&gt;
 * </pre>
 * Each job is created through the container (injection done; abstract classes implemented by it). A job
 * never runs twice at once; its exceptions are logged. A class that does not load is skipped with a note.
 * The setting {@code jobs.scheduled=false} keeps only the init jobs (for tests).
 */
public class JobSchedule
{
    private static final class Entry
    {
        private String className;

        private String run;

        private long interval;

        private long delay = -1;

        private LocalTime at;

        private Set<DayOfWeek> days;

        private final Properties properties = new Properties();

        private final AtomicBoolean running = new AtomicBoolean();
    }

    private final List<Entry> entries = new ArrayList<>();

    private ScheduledExecutorService executor;

    /**
     * Reads the jobs setting; the enabled jobs are kept in their order.
     */
    public static JobSchedule load(InputStream in) throws Exception
    {
        JobSchedule schedule = new JobSchedule();
        NodeList jobs = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                .getDocumentElement().getElementsByTagName("job");
        for (int i = 0; i < jobs.getLength(); i++)
        {
            Element job = (Element) jobs.item(i);
            if ("false".equals(job.getAttribute("enabled")))
                continue;
            Entry entry = new Entry();
            entry.className = job.getAttribute("class").trim();
            entry.run = job.getAttribute("run").trim();
            if (!job.getAttribute("interval").isEmpty())
                entry.interval = millis(job.getAttribute("interval"));
            if (!job.getAttribute("delay").isEmpty())
                entry.delay = millis(job.getAttribute("delay"));
            if (!job.getAttribute("at").isEmpty())
                entry.at = LocalTime.parse(job.getAttribute("at").trim());
            if (!job.getAttribute("days").isEmpty())
            {
                entry.days = EnumSet.noneOf(DayOfWeek.class);
                for (String day : job.getAttribute("days").split(","))
                {
                    for (DayOfWeek d : DayOfWeek.values())
                    {
                        if (d.name().startsWith(day.trim().toUpperCase()))
                            entry.days.add(d);
                    }
                }
            }
            NodeList properties = job.getElementsByTagName("property");
            for (int j = 0; j < properties.getLength(); j++)
            {
                Element property = (Element) properties.item(j);
                entry.properties.setProperty(property.getAttribute("name"), property.getAttribute("value"));
            }
            if (entry.run.isEmpty() && entry.interval <= 0 && entry.at == null)
                throw new IllegalArgumentException("job " + entry.className + " has no run, interval or at");
            schedule.entries.add(entry);
        }
        return schedule;
    }

    /**
     * "90" (seconds), "500ms", "30s", "5m", "2h", "1d" in milliseconds.
     */
    static long millis(String s)
    {
        s = s.trim().toLowerCase();
        if (s.endsWith("ms"))
            return Long.parseLong(s.substring(0, s.length() - 2).trim());
        char unit = s.charAt(s.length() - 1);
        if (Character.isDigit(unit))
            return Long.parseLong(s) * 1000L;
        long factor = unit == 'd' ? 86400000L : unit == 'h' ? 3600000L : unit == 'm' ? 60000L : 1000L;
        return Long.parseLong(s.substring(0, s.length() - 1).trim()) * factor;
    }

    /**
     * Runs the init jobs now, in order, then starts the others (unless jobs.scheduled=false).
     */
    public synchronized void start(Properties settings)
    {
        AtomicInteger count = new AtomicInteger();
        executor = Executors.newScheduledThreadPool(4, r ->
        {
            Thread thread = new Thread(r, "job-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
        boolean scheduled = settings == null || !"false".equals(settings.getProperty("jobs.scheduled"));
        for (Entry entry : entries)
        {
            if ("init".equals(entry.run))
            {
                Runnable job = create(entry);
                if (job != null)
                    runGuarded(entry, job);
            }
        }
        if (!scheduled)
            return;
        for (Entry entry : entries)
        {
            if ("init".equals(entry.run))
                continue;
            Runnable job = create(entry);
            if (job == null)
                continue;
            Runnable guarded = () -> runGuarded(entry, job);
            if ("start".equals(entry.run))
                executor.schedule(guarded, Math.max(entry.delay, 0), TimeUnit.MILLISECONDS);
            else if (entry.at != null)
                scheduleAt(entry, guarded);
            else
                executor.scheduleWithFixedDelay(guarded, entry.delay >= 0 ? entry.delay : Math.min(entry.interval, 60000L),
                        entry.interval, TimeUnit.MILLISECONDS);
        }
    }

    private void scheduleAt(Entry entry, Runnable job)
    {
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime next = now.with(entry.at);
        while (!next.isAfter(now) || entry.days != null && !entry.days.contains(next.getDayOfWeek()))
            next = next.plusDays(1);
        executor.schedule(() ->
        {
            try
            {
                job.run();
            }
            finally
            {
                if (!executor.isShutdown())
                    scheduleAt(entry, job);
            }
        }, now.until(next, ChronoUnit.MILLIS), TimeUnit.MILLISECONDS);
    }

    /**
     * Stops the scheduled jobs.
     */
    public synchronized void stop()
    {
        if (executor != null)
            executor.shutdownNow();
    }

    private static Runnable create(Entry entry)
    {
        Class<?> c;
        try
        {
            c = Class.forName(entry.className, true, Thread.currentThread().getContextClassLoader());
        }
        catch (ClassNotFoundException | LinkageError ex)
        {
            log("job class not available, skipped: " + entry.className, null);
            return null;
        }
        try
        {
            Object job = BeanContainer.getContainer().create(c);
            for (String name : entry.properties.stringPropertyNames())
            {
                PropertyInfo property = BeanUtils.getProperty(BeanUtils.getRealClass(job.getClass()), name);
                if (property == null || !property.isWritable())
                    throw new IllegalArgumentException("no property " + name + " in " + entry.className);
                property.set(job, DataConvert.convertValue(property.getGenericType(), entry.properties.getProperty(name)));
            }
            return (Runnable) job;
        }
        catch (Exception | LinkageError ex)
        {
            log("job " + entry.className + " cannot be created", ex);
            return null;
        }
    }

    private static void runGuarded(Entry entry, Runnable job)
    {
        if (!entry.running.compareAndSet(false, true))
            return;
        try
        {
            job.run();
        }
        catch (Throwable ex)
        {
            log("job " + entry.className + " failed", ex);
        }
        finally
        {
            entry.running.set(false);
        }
    }

    private static void log(String message, Throwable ex)
    {
        System.err.println("[jobs] " + message);
        if (ex != null)
            ex.printStackTrace();
    }
}
