/*
 * Generic list adapter base that keeps its items in mData and leaves row creation and filling to
 * subclasses: getView calls generateView only when no recycled view is given, then always calls
 * fillViewData. The add, remove and clear methods lock a private object around each change but
 * never call notifyDataSetChanged, so callers must do that after changing the data.
 */
package com.selterio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class VBaseAdapter<T> extends BaseAdapter {
	protected List<T> mData;

	protected LayoutInflater mLayoutInflater;

	private final Object LOCK = new Object();

	public VBaseAdapter(Context context) {
		mData = new ArrayList<T>();
		mLayoutInflater = LayoutInflater.from(context);
	}

	public VBaseAdapter(Context context, List<T> data) {
		// Keeps the caller's list itself, so changes on either side are seen by both; a null list
		// makes getCount return 0, but the mutators would throw.
		mData = data;
		mLayoutInflater = LayoutInflater.from(context);
	}

	protected LayoutInflater getLayoutInflater() {
		return mLayoutInflater;
	}

	public void add(T obj) {
		synchronized (LOCK) {
			mData.add(obj);
		}
	}

	public void add(int index, T obj) {
		synchronized (LOCK) {
			mData.add(index, obj);
		}
	}

	public void addAll(Collection<T> newData) {
		if (newData != null) {
			synchronized (LOCK) {
				mData.addAll(newData);
			}
		}
	}

	public void addAll(int index, Collection<T> newData) {
		if (newData != null) {
			synchronized (LOCK) {
				mData.addAll(index, newData);
			}
		}
	}

	/**
	 * With T as Integer, remove(5) picks this index overload rather than remove(T).
	 */
	public void remove(int index) {
		synchronized (LOCK) {
			mData.remove(index);
		}
	}

	public void remove(T obj) {
		synchronized (LOCK) {
			mData.remove(obj);
		}
	}

	public void removeAll(Collection<T> rmData) {
		synchronized (LOCK) {
			mData.removeAll(rmData);
		}
	}

	public void clear() {
		synchronized (LOCK) {
			mData.clear();
		}
	}

	/**
	 * Scans with equals while holding the lock; a null argument returns false without scanning.
	 */
	public boolean contain(T obj) {
		boolean contain = false;
		if (obj != null) {
			synchronized (LOCK) {
				for (T tmp : mData) {
					if (tmp.equals(obj)) {
						contain = true;
						break;
					}
				}
			}
		}

		return contain;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = generateView(position);
		}

		fillViewData(position, convertView);
		return convertView;
	}

	public void refresh(Collection<T> newData) {
		// Clear and add take the lock separately, so another thread can see the list empty between
		// them.
		clear();
		if (newData != null) {
			addAll(newData);
		}
	}

	public abstract View generateView(int position);

	public abstract void fillViewData(int position, View convertView);
}
