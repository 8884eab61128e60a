package com.seltaren.eezytrace.helper;

import com.seltaren.eezytrace.beans.AbstractBean;

import java.util.ArrayList;
import java.util.List;

/**
 * This final class is responsible for helper functions for Bean.
 */
public final class BeanHelper {

    /**
     * Method responsible for return bean from the entity model.
     *
     * @param <T> the T as model.
     * @param <B> the B as AbstractBean.
     * @param model the T data model information.
     * @param beanClass the Class of B information.
     * @return B data bean object.
     */
    @SuppressWarnings("unchecked")
    public static <T, B extends AbstractBean<T>> B toBean(final T model, final Class<B> beanClass) {
        // A null model gives null. A class that cannot be instantiated also gives null, after the
        // stack trace is printed.
        B bean = null;
        if (model != null) {
            try {
                // beanClass must have an accessible no-argument constructor for newInstance to
                // succeed.
                bean = beanClass.newInstance();
                bean.fill(model);
            } catch (InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return bean;
    }

    /**
     * Method responsible for return a List of bean from the model.
     *
     * @param <T> the T as model.
     * @param <B> the B as AbstractBean.
     * @param models the List data model of T information.
     * @param beanClass the Class of beanClass information.
     * @return List List data B bean object.
     */
    public static <T, B extends AbstractBean<T>> List<B> toBeanList(final List<T> models, final Class<B> beanClass) {
        List<B> beans;
        // A null list gives an empty list, never null.
        if (models == null) {
            beans = new ArrayList<>();
        } else {
            beans = new ArrayList<>(models.size());
            for (T model : models) {
                // Null models are skipped, so the result can be shorter than the input. For
                // example, [m1, null, m2] gives two beans.
                if (model != null) {
                    B b = toBean(model, beanClass);
                    beans.add(b);
                }
            }
        }
        return beans;
    }

}
