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
    private static LinkedList ls = new LinkedList();
    @SuppressLint("UseSparseArrays")
    private static HashMap lm = new HashMap();
    @SuppressLint("UseSparseArrays")
    private static HashMap lmStart = new HashMap();

    /**
     * Adds act only once. If it is already listed, its existing position is returned.
     */
    private static int add(RootActivity act)
    {
        int activityPos = ls.indexOf(act);
        if (activityPos == -1)
        {
            ls.add(act);
            activityPos = ls.size() - 1;
        }

        return activityPos;
    }

    static void add(int i, RootActivity act)
    {
        int activityPos = add(act);
        Set s;

        LogUtil.w(TAG, "add index is : " + activityPos);

        if (lm.containsKey(i))
        {
            s = (Set) lm.get(i);
        }
        else
        {
            s = new HashSet();
            lm.put(i, s);
        }

        if (!s.contains(activityPos))
        {
            s.add(activityPos);
        }
    }

    static void addStartTag(int i, RootActivity act)
    {
        int activityPos = add(act);

        LogUtil.w(TAG, "addStartTag index is : " + activityPos);

        // Only the first start position of a tag is kept until the tag is removed.
        if (!lmStart.containsKey(i) )
        {
            lmStart.put(i, activityPos);
        }
    }

    static void clear()
    {
        // Nothing in this loop removes from ls. It ends only if each finish() leads to the
        // activity leaving ls, as innerRemove does.
        while (!ls.isEmpty())
        {
            ((RootActivity) ls.getFirst()).finish();
        }
        lm.clear();
        lmStart.clear();
    }

    public static RootActivity getRoot()
    {
        return ls.isEmpty() ? null : (RootActivity) ls.getFirst();
    }

    static void innerRemove(RootActivity act)
    {
        int index = ls.indexOf(act);
        LogUtil.w(TAG, "innerRemove index is : " + index);
        if (index != -1)
        {
            // Positions above the removed index move down by one, and the removed index is
            // dropped. For example, with index 2 the set {0,2,3} becomes {0,2}.
            for (int tag : act.getTags())
            {
                Set s = (Set) lm.get(tag);
                Set news = new HashSet();
                for (Iterator<Integer> it = s.iterator(); it.hasNext();)
                {
                    Integer n = it.next();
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
                lm.put(tag, news);
            }
            // A start tag at the removed index is dropped, and start positions above it move down
            // by one, as the positions in lm do.
            if (lmStart != null && lmStart.size() > 0)
            {
                for (Iterator<Map.Entry<Integer, Integer>> it = lmStart.entrySet().iterator(); it.hasNext();)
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
            LogUtil.w(TAG, "mStartTagMap after size : " + lmStart.size());
            ls.remove(index);
        }
    }

    public static boolean isReachLastAct()
    {
        boolean result = false;
        // True only when exactly one activity is registered.
        if (ls.size() == 1)
        {
            result = true;
        }
        return result;
    }

    static void remove(int i)
    {
        LogUtil.w(TAG, "enter remove");
        Set<Integer> ss = (Set<Integer>) lm.get(i);
        LogUtil.w(TAG, "remove set " + ss.toString());
        for (int j = 0; j < ss.size(); j++)
        {
            // Each finish() shifts the positions, so the first one is read from the current set.
            for (Iterator<Integer> it = ((Set<Integer>) lm.get(i)).iterator(); it.hasNext();)
            {
                int pos = it.next();
                RootActivity rootAct = (RootActivity) ls.get(pos);
                rootAct.finish();
                break;
            }
        }
        lm.remove(i);
    }

    static void removeFromTag(int i)
    {
        removeFromTag(i, false);
    }

    static void removeFromTag(int i, boolean inclusive)
    {
        int startIndex = 0;
        Integer t = (Integer) lmStart.get(i);
        if (t != null)
        {
            startIndex = t;
            if (inclusive)
            {
                // With inclusive true, finishing starts after the tagged activity, so that
                // activity stays open.
                if (t < ls.size())
                {
                    startIndex = t + 1;
                }
            }
            // startIndex never advances, so each finish() must remove the activity from ls for
            // this loop to end.
            for (; startIndex < ls.size();)
            {
                RootActivity rootAct = (RootActivity) ls.get(startIndex);
                rootAct.finish();
            }
        }
        lmStart.remove(i);
    }

}
