package com.galtenor.appmanager.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;

public class FindViewUtil {
    private String packageName;
    private static FindViewUtil instance = null;
    private FindViewUtil(Context context){
        packageName = context.getPackageName();
    }
    /**
     * The package name of the first context is kept for all later calls; later contexts are
     * ignored.
     */
    public static FindViewUtil getInstance(Context context){
        if(instance==null){
            synchronized (FindViewUtil.class){
                if (instance==null){
                    instance = new FindViewUtil(context);
                }
            }
        }
        return instance;
    }


    public View findView(int id,View parentView){
        View mView=null;
        if(parentView!=null){
            Log.d("FindViewUtil","resId:_"+id);
            mView = parentView.findViewById(id);
        }

        return mView;
    }
    /**
     * 根据view的Id查找view，并且给view添加tag
     */
    public View findViewAndTag(View rootView, int viewId,int viewTag){
        if(rootView==null){
            return null;
        }

        View temVieww  = rootView.findViewById(viewId);
        if(temVieww!=null){
            temVieww.setTag(viewTag);
        }
        return temVieww;
    }

    public View findViewByNameAndTag(View rootView ,String name,int viewTag){
        if(rootView==null){
            return null;
        }

        View temVieww  = findViewByName(name,rootView);
        if(temVieww!=null){
            // Tag is stored as a boxed Integer, the same type findViewAndTag stores.
            temVieww.setTag(Integer.valueOf(viewTag));
        }
        return temVieww;
    }

    /**
     * 根据id名称查找view
     */
    public View findViewByName(String name,View parentView){
        View temVieww =  null;
        if(parentView!=null) {
            Context context = parentView.getContext();
            Resources  res = context.getResources();
            int resId = res.getIdentifier(name, "id", packageName);
            Log.d("FindViewUtil", "resId:_" + resId);
            temVieww = parentView.findViewById(resId);
        }
        return temVieww;
    }
}
