// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.pool;

import java.util.ArrayList;
import java.util.List;

/**
 * A pool of reusable objects that keeps track of who is using each one.
 */
public class Pool
{
    private final List<Item> uses = new ArrayList<>();

    /**
     * One object in use: the thread that took it, where it was taken and since when.
     */
    public static class Item
    {
        private final int id;

        private final Object obj;

        private final Thread thread;

        private final StackTraceElement[] traces;

        private final long startTime;

        public Item(int id, Object obj, Thread thread, StackTraceElement[] traces)
        {
            this.id = id;
            this.obj = obj;
            this.thread = thread;
            this.traces = traces;
            this.startTime = System.currentTimeMillis();
        }

        public int getId()
        {
            return id;
        }

        public Object getObj()
        {
            return obj;
        }

        public Thread getThread()
        {
            return thread;
        }

        public StackTraceElement[] getTraces()
        {
            return traces;
        }

        /**
         * How long it has been in use, in milliseconds.
         */
        public long getUseTime()
        {
            return System.currentTimeMillis() - startTime;
        }
    }

    /**
     * The objects now in use.
     */
    public synchronized List<Item> getUses()
    {
        return new ArrayList<>(uses);
    }

    protected synchronized void addUse(Item item)
    {
        uses.add(item);
    }

    protected synchronized void removeUse(Item item)
    {
        uses.remove(item);
    }
}
