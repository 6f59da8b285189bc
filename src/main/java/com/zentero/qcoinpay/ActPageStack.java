/*
 * Tracks open RootActivity instances in start order and groups their list positions under integer
 * tags. Callers can then finish every activity of a tag, or every activity from a tag's start
 * position onward. Positions are indices into sActivities. innerRemove deletes an activity and
 * renumbers every stored position above it, and the finishing loops in clear, remove and
 * removeFromTag rely on each finish() leading there. All state is static.
 */
package com.zentero.qcoinpay;

import android.annotation.SuppressLint;

import com.zentero.framework.LogUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

@SuppressLint("UseSparseArrays")
public class ActPageStack
{
    private static final String TAG = "ActPageStack";
    /**
     * Activities in insertion order. An activity already present is not appended again, so its
     * position only changes when one below it is removed.
     */
    private static LinkedList sActivities = new LinkedList();
    @SuppressLint("UseSparseArrays")
    private static HashMap sTagPositions = new HashMap();
    @SuppressLint("UseSparseArrays")
    private static HashMap sStartPositions = new HashMap();

    /**
     * Returns the existing index, or appends the activity. For example, with two activities
     * tracked, a new one gets index 2.
     */
    private static int add(RootActivity act)
    {
        int activityPos = sActivities.indexOf(act);
        if (activityPos == -1)
        {
            sActivities.add(act);
            activityPos = sActivities.size() - 1;
        }

        return activityPos;
    }

    static void add(int tag, RootActivity act)
    {
        int activityPos = add(act);
        Set s;

        LogUtil.w(TAG, "add index is : " + activityPos);

        if (sTagPositions.containsKey(tag))
        {
            s = (Set) sTagPositions.get(tag);
        }
        else
        {
            s = new HashSet();
            sTagPositions.put(tag, s);
        }

        if (!s.contains(activityPos))
        {
            s.add(activityPos);
        }
    }

    static void addStartTag(int tag, RootActivity act)
    {
        int activityPos = add(act);

        LogUtil.w(TAG, "addStartTag index is : " + activityPos);

        if (!sStartPositions.containsKey(tag) )
        {
            sStartPositions.put(tag, activityPos);
        }
    }

    static void clear()
    {
        // Nothing in this loop removes from sActivities. It ends only if each finish() leads to the
        // activity leaving sActivities, as innerRemove does.
        while (!sActivities.isEmpty())
        {
            ((RootActivity) sActivities.getFirst()).finish();
        }
        sTagPositions.clear();
        sStartPositions.clear();
    }

    public static RootActivity getRoot()
    {
        return sActivities.isEmpty() ? null : (RootActivity) sActivities.getFirst();
    }

    static void innerRemove(RootActivity act)
    {
        int index = sActivities.indexOf(act);
        LogUtil.w(TAG, "innerRemove index is : " + index);
        if (index != -1)
        {
            // Each tag that act.getTags() returns must already be a key of sTagPositions,
            // otherwise s is null here.
            for (int tag : act.getTags())
            {
                Set s = (Set) sTagPositions.get(tag);
                Set news = new HashSet();
                for (Iterator<Integer> it = s.iterator(); it.hasNext();)
                {
                    Integer n = it.next();
                    // Example: positions {0, 2, 3} with index 2 removed become {0, 2}. 0 is kept,
                    // 2 is dropped, and 3 moves down to 2.
                    if (n > index)
                    {
                        n--;
                        news.add(n);
                    }
                    else if (n < index)
                    {
                        news.add(n);
                    }
                }
                sTagPositions.put(tag, news);
            }
            // A start tag at the removed index is dropped, and start positions above it move down
            // by one, as the positions in sTagPositions do.
            if (sStartPositions != null && sStartPositions.size() > 0)
            {
                for (Iterator<Map.Entry<Integer, Integer>> it = sStartPositions.entrySet().iterator(); it.hasNext();)
                {
                    Map.Entry<Integer, Integer> entry = it.next();
                    if (entry.getValue().equals(index))
                    {
                        it.remove();
                    }
                    else if (entry.getValue() > index)
                    {
                        entry.setValue(entry.getValue() - 1);
                    }
                }
            }
            LogUtil.w(TAG, "mStartTagMap after size : " + sStartPositions.size());
            // The activity is removed only after both maps have been renumbered against index.
            sActivities.remove(index);
        }
    }

    /**
     * True only when exactly one activity is tracked; an empty stack gives false.
     */
    public static boolean isReachLastAct()
    {
        boolean result = false;
        if (sActivities.size() == 1)
        {
            result = true;
        }
        return result;
    }

    static void remove(int tag)
    {
        LogUtil.w(TAG, "enter remove");
        // The tag must be registered, otherwise ss is null and toString fails.
        Set<Integer> ss = (Set<Integer>) sTagPositions.get(tag);
        LogUtil.w(TAG, "remove set " + ss.toString());
        // innerRemove stores a new set rather than changing ss, so ss.size() stays the count on
        // entry and the loop finishes that many activities.
        for (int j = 0; j < ss.size(); j++)
        {
            // Each finish() shifts the positions, so the first one is read from the current set.
            for (Iterator<Integer> it = ((Set<Integer>) sTagPositions.get(tag)).iterator(); it.hasNext();)
            {
                int pos = it.next();
                RootActivity rootAct = (RootActivity) sActivities.get(pos);
                rootAct.finish();
                break;
            }
        }
        // The entry is dropped outright, since innerRemove leaves behind a set with the finished
        // positions removed.
        sTagPositions.remove(tag);
    }

    static void removeFromTag(int tag)
    {
        removeFromTag(tag, false);
    }

    /**
     * Finishes the activity at the tag's start position and everything above it. With keepStart
     * true, it finishes only the activities above. Example: start 1 with four activities finishes
     * indices 1, 2 and 3 (each taken from index 1), or only 2 and 3 with keepStart true. With no
     * start entry, nothing is finished.
     */
    static void removeFromTag(int tag, boolean keepStart)
    {
        int startIndex = 0;
        Integer t = (Integer) sStartPositions.get(tag);
        if (t != null)
        {
            startIndex = t;
            if (keepStart)
            {
                // With keepStart true, finishing starts after the tagged activity, so that
                // activity stays open.
                if (t < sActivities.size())
                {
                    startIndex = t + 1;
                }
            }
            // startIndex never advances, so each finish() must remove the activity from sActivities for
            // this loop to end.
            for (; startIndex < sActivities.size();)
            {
                RootActivity rootAct = (RootActivity) sActivities.get(startIndex);
                rootAct.finish();
            }
        }
        sStartPositions.remove(tag);
    }

}
