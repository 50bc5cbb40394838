package com.taobao.alijk.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.alijk.adapter.provider.IViewProvider;
import com.taobao.alijk.adapter.provider.LifeCycleListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list of items of several kinds: each item names its provider class, and the one provider of
 * that class (made once, from the classes given) draws its rows with the context the adapter was
 * made with. Each provider is a view type of its own, so rows are recycled only within a kind.
 * An item whose provider is not registered gets an empty row.
 */
public class ProviderAdapter extends BaseAdapter {
    private static final String TAG = "ProviderAdapter";

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final List<Class<? extends IViewProvider>> mProviderClasses = new ArrayList<>();
    private final List<IViewProvider> mProviders = new ArrayList<>();
    private List<? extends IItemBean> mItems = Collections.emptyList();

    public ProviderAdapter(Context context, List<Class<? extends IViewProvider>> providerClasses) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        if (providerClasses != null) {
            for (Class<? extends IViewProvider> cls : providerClasses) {
                if (cls == null || mProviderClasses.contains(cls)) {
                    continue;
                }
                try {
                    mProviders.add(cls.getDeclaredConstructor().newInstance());
                    mProviderClasses.add(cls);
                } catch (ReflectiveOperationException e) {
                    Log.e(TAG, "cannot make provider " + cls.getName(), e);
                }
            }
        }
    }

    /** The items to show; the list is kept, so a caller that changes it notifies afterwards. */
    public void setItemBeanList(List<? extends IItemBean> items) {
        mItems = items == null ? Collections.<IItemBean>emptyList() : items;
        notifyDataSetChanged();
    }

    /** The providers drawing the rows, one per registered class. */
    public List<IViewProvider> getProviders() {
        return mProviders;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public IItemBean getItem(int position) {
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, mProviders.size());
    }

    @Override
    public int getItemViewType(int position) {
        IItemBean item = getItem(position);
        Class<? extends IViewProvider> cls = item == null ? null : item.getViewProviderClass();
        if (cls == null) {
            return IGNORE_ITEM_VIEW_TYPE;
        }
        int index = mProviderClasses.indexOf(cls);
        if (index < 0) {
            for (int i = 0; i < mProviderClasses.size(); i++) {
                if (cls.isAssignableFrom(mProviderClasses.get(i))) {
                    return i;
                }
            }
            return IGNORE_ITEM_VIEW_TYPE;
        }
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View view = null;
        if (type != IGNORE_ITEM_VIEW_TYPE) {
            view = mProviders.get(type).getItemView(mContext, convertView, mInflater, getItem(position), position);
        } else {
            IItemBean item = getItem(position);
            Log.w(TAG, "no provider for row " + position + ": " + (item == null ? null : item.getViewProviderClass()));
        }
        return view != null ? view : new View(mContext);
    }

    /** Tells the providers that listen to the page's life that it has ended. */
    public void destroy() {
        for (IViewProvider provider : mProviders) {
            if (provider instanceof LifeCycleListener) {
                ((LifeCycleListener) provider).onDestroy();
            }
        }
    }
}
