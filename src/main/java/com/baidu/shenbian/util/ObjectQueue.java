/*
 * Keeps a growable list of objects with a cursor into it, for stepping back and forth through
 * loaded items. Items can be appended after the list or prepended before it. Prepending shifts the
 * cursor by the number of items added so it stays on the same element. setIndex and the move
 * methods only ever place the cursor inside the list.
 */
package com.baidu.shenbian.util;

import java.io.Serializable;
import java.util.ArrayList;

public class ObjectQueue implements Serializable {
	private static final long serialVersionUID = 1L;
	private ArrayList<Object> mList;
	private int mIndex;// 指针

	public ObjectQueue() {
		mList = new ArrayList<Object>();
		mIndex = 0;
	}

	/**
	 * 设置移动指针的位置
	 * 
	 * @param index
	 *            0-size-1
	 */
	public void setIndex(int index) throws IndexNumberExceptioin {
		// Rejects any index outside 0 to size - 1, so on an empty queue every call throws.
		if (index >= getSize() || index < 0)
			throw new IndexNumberExceptioin();
		mIndex = index;
	}

	/**
	 * 得到当前指针
	 * 
	 * @return 当前指针
	 */
	public int getIndex() {
		return mIndex;
	}

	/**
	 * 得到当前元素
	 * 
	 * @return 当前元素
	 */
	public Object getCurrent() {
		// Returns null instead of throwing when the cursor lies outside the list, as on an empty
		// queue.
		return ((mIndex < getSize() && mIndex >= 0) ? mList.get(mIndex) : null);
	}

	/**
	 * 向后移动
	 * 
	 * @return 是否移动成功
	 */
	public boolean moveToNext() {
		if (mIndex + 1 < getSize()) {
			mIndex++;
			return true;
		} else
			return false;
	}

	/**
	 * 向前移动
	 * 
	 * @return 是否移动成功
	 */
	public boolean moveToPrevious() {
		if (mIndex > 0) {
			mIndex--;
			return true;
		} else
			return false;
	}

	/**
	 * 加载之后的内容
	 * 
	 * @param list
	 */
	public void addNextList(ArrayList<?> list) {
		if (list != null) {
			mList.addAll(list);
		}
	}

	/**
	 * 加载之前的内容
	 * 
	 * @param list
	 */
	public void addPreviousList(ArrayList<?> list) {
		// Builds a new list with the incoming items first. Cursor 1 on [a, b] plus [x, y, z]
		// becomes cursor 4 on [x, y, z, a, b], still on b. On an empty queue the cursor is 0, so
		// prepending n items moves it to n, past the end, and getCurrent then returns null.
		if (list != null) {
			ArrayList<Object> listTemp = new ArrayList<Object>();
			listTemp.addAll(list);
			listTemp.addAll(mList);
			mList = listTemp;
			mIndex += list.size();
		}
	}

	/**
	 * 输出全部内容
	 */
	public void print() {
		int len = getSize();
		for (int i = 0; i < len; i++)
			System.out.println(mList.get(i));
	}

	/**
	 * Returns the live backing list, so changes made through it skip the index checks.
	 */
	public ArrayList<?> getArrayList() {
		return mList;
	}

	/**
	 * 返回ArrayList大小
	 * 
	 * @return ArrayList大小
	 */
	public int getSize() {

		return mList.size();
	}

	public class IndexNumberExceptioin extends Exception {

		private static final long serialVersionUID = 1L;

		public IndexNumberExceptioin() {
		}

	}

	/**
	 * Replaces an element in place with the same bounds check as setIndex; the cursor does not
	 * move.
	 */
	public void set(int index, Object object) throws IndexNumberExceptioin{
		if (index >= getSize() || index < 0)
			throw new IndexNumberExceptioin();
		mList.set(index, object);
	}

}
