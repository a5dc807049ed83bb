// Stands in for the Alibaba IM SDK: holds the advice class the app bound to each point cut.
package com.alibaba.mobileim.aop;

import java.util.EnumMap;
import java.util.Map;

public class AdviceBinder {
    private static final Map<PointCutEnum, Class<?>> advices = new EnumMap<PointCutEnum, Class<?>>(PointCutEnum.class);

    public static synchronized void bindAdvice(PointCutEnum pointCut, Class<?> adviceClass) {
        advices.put(pointCut, adviceClass);
    }

    /** A new instance of the advice bound to that point cut, or null when none is bound. */
    public static Object getAdvice(PointCutEnum pointCut) {
        Class<?> adviceClass;
        synchronized (AdviceBinder.class) {
            adviceClass = advices.get(pointCut);
        }
        if (adviceClass == null) {
            return null;
        }
        try {
            return adviceClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create advice " + adviceClass.getName(), e);
        }
    }
}
