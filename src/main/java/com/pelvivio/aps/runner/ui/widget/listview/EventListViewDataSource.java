package com.pelvivio.aps.runner.ui.widget.listview;

import com.pelvivio.aps.runner.ui.widget.listview.config.DecorationViewConfig;
import com.pelvivio.aps.runner.ui.widget.listview.config.ViewConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data model of an event list view.
 */

public class EventListViewDataSource implements Serializable {
	/**
	 * View type ids. They are stored in layerList and used as keys of viewConfigMap. Header and
	 * footer layers use other, caller-chosen ids.
	 */
	public static final int VIEW_TYPE_OF_DATUM = 4090;
	public static final int VIEW_TYPE_OF_DECRATION = 4091;
	public static final int VIEW_TYPE_OF_LOAD_MORE = 4092;

	/**
	 * Index in dataList of the first datum item, or -1 while there is no datum block. Headers
	 * added through append(int, DataItem, int) own one entry each, so this also equals the datum
	 * layer's index in layerList.
	 */
	private int startDatumIndex = -1;
	/**
	 * Index the datum block had before clearData while footer layers remain, or -1.
	 */
	private int clearedDatumIndex = -1;
	private int countOfDatum;
	private List<DataItem> dataList = new ArrayList<>();
	/**
	 * Row source for the adapter methods. It stays empty until copyData runs.
	 */
	private List<DataItem> uiDataList = new ArrayList<>();
	private List<Integer> layerList = new ArrayList<>();
	private Map<Integer, ViewConfig> viewConfigMap = new HashMap<>();
	private boolean loadMore = false;
	private StateLoad loadState = StateLoad.FINISHED;
	private int loadMoreLayoutId;
	private static final String LOGTAG = "EventListViewDataSource";
	private int headerSize;
	private int footerSize;

	public enum StateLoad {
		LOADING, FINISHED
		;
	}

	public static class DataItem<T> implements Serializable {
		private T data;

		public DataItem(T data) {
			this.data = data;
		}

		public T getData() {
			return data;
		}

		@Override
		public String toString() {
			return "DataItem{" + "data=" + data + '}';
		}
	}

	/**
	 * DataItem does not override equals, so only the very same instance counts as a duplicate.
	 */
	public void append(int layer, DataItem dataItem, int dataLayout) {
		if (!dataList.contains(dataItem)) {
			dataList.add(dataItem);
			viewConfigMap.put(layer, new ViewConfig(layer, dataLayout));
			this.layerList.add(layer);
		}
	}

	/**
	 * Reuses the layout from the first datum append and throws if there has been none yet.
	 */
	public void appendOnUi(List<DataItem> dataList) {
		ViewConfig datumlayerConfig = viewConfigMap.get(VIEW_TYPE_OF_DATUM);
		if (datumlayerConfig == null) {
			throw new RuntimeException("Config the data layout first.");
		}
		int dataLayout = datumlayerConfig.getLayoutId();
		appendOnUi(dataList, dataLayout);
	}

	public void appendOnUi(List<DataItem> dataList, int dataLayout) {
		append(dataList, dataLayout);
		setLoadState(StateLoad.FINISHED);
	}

	public void append(List<DataItem> dataList, int dataLayout) {
		boolean loadMore = this.loadMore;
		// Load-more is taken out first so the new items land before it. It is put back as the last
		// row afterwards.
		if (loadMore) {
			// remove first if there is a load more button exsit.
			disableLoadMore();
		}

		// Example: two headers, five datum items and one footer give dataList size 8 and layerList
		// [h, h, DATUM, f], with startDatumIndex 2. So footerSize = 4 - 3 = 1, and the footer at
		// index 7 is moved behind the new items.
		if (startDatumIndex > -1) {
			// number of layers after the datum layer
			footerSize = startDatumIndex > -1 ? (layerList.size() - (startDatumIndex + 1)) : 0;
			List<DataItem> tmp;
			if (footerSize == 0) {
				// just append the data after other previous data.
				this.dataList.addAll(dataList);
			} else {
				// temperory store the rest of footer data
				tmp = new ArrayList<>();
				for (int i = startDatumIndex + countOfDatum; i < this.dataList.size(); i++) {
					tmp.add(this.dataList.get(i));
				}
				// remove the footers and following data.
				for (int i = this.dataList.size() - 1; i >= startDatumIndex + countOfDatum; i--) {
					this.dataList.remove(i);
				}
				// append the new data in the position ahead of footer datas.
				this.dataList.addAll(dataList);
				this.dataList.addAll(tmp);
			}
			countOfDatum += dataList.size();
		} else {
			// reset start index, ahead of footers kept by clearData
			startDatumIndex = clearedDatumIndex > -1 ? clearedDatumIndex : this.dataList.size();
			clearedDatumIndex = -1;
			// place the data at the start index.
			this.dataList.addAll(startDatumIndex, dataList);
			countOfDatum = dataList.size();
			// The whole datum block is a single layer in layerList, however many items it holds.
			viewConfigMap.put(VIEW_TYPE_OF_DATUM, new ViewConfig(VIEW_TYPE_OF_DATUM, dataLayout));
			this.layerList.add(startDatumIndex, VIEW_TYPE_OF_DATUM);
		}
		if (loadMore) {
			// put the load more button as last one of the list.
			enableLoadMore(loadMoreLayoutId);
		}
		commit();
	}

	private void commit() {
		// With no datum layer, headerSize stays at the full layer count.
		headerSize = layerList.size();
		// header size is the number of layers ahead of the datum layer
		for (int i = 0; i < layerList.size(); i++) {
			int type = layerList.get(i);
			if (type == VIEW_TYPE_OF_DATUM) {
				headerSize = i;
				break;
			}
		}
	}

	/**
	 * Removes only the datum items and the datum layer. Headers, footers and load-more remain.
	 */
	public void clearData() {
		if (startDatumIndex > -1) {
			boolean loadMore = this.loadMore;
			if (loadMore) {
				// remove first if there is a load more button exsit.
				disableLoadMore();
			}
			// number of layers after the datum layer
			footerSize = startDatumIndex > -1 ? (layerList.size() - (startDatumIndex + 1)) : 0;
			List<DataItem> tmp;
			if (footerSize == 0) {
				// remove datas from the begein of datum
				for (int i = this.dataList.size() - 1; i >= startDatumIndex; i--) {
					this.dataList.remove(i);
				}
			} else {
				// temperory store the rest of footer data
				tmp = new ArrayList<>();
				for (int i = startDatumIndex + countOfDatum; i < this.dataList.size(); i++) {
					tmp.add(this.dataList.get(i));
				}
				// remove the datum and following data.
				for (int i = this.dataList.size() - 1; i >= startDatumIndex; i--) {
					this.dataList.remove(i);
				}
				// add the footer in the rest of tmp.
				this.dataList.addAll(tmp);
			}
			layerList.remove((Integer)VIEW_TYPE_OF_DATUM);
			clearedDatumIndex = footerSize > 0 ? startDatumIndex : -1;
			startDatumIndex = -1;
			countOfDatum = 0;
			if (loadMore) {
				// put the load more button as last one of the list.
				enableLoadMore(loadMoreLayoutId);
			}
		}
	}

	/**
	 * uiDataList is a read-only view over dataList, not a copy, so later appends show through it
	 * at once.
	 */
	public void copyData() {
		if (dataList != null) {
			uiDataList = Collections.unmodifiableList(this.dataList);
		} else {
			uiDataList = new ArrayList<>();
		}
	}

	/**
	 * After every frequency datum rows one decoration row follows. A frequency of 0 turns
	 * decoration off.
	 */
	public void decorateData(int frequency, int groupLayout) {
		viewConfigMap.put(VIEW_TYPE_OF_DECRATION, new DecorationViewConfig(VIEW_TYPE_OF_DECRATION,
				frequency, groupLayout));
	}

	/**
	 * Relies on the load-more layer and its item being the last entries of layerList and dataList.
	 */
	public void disableLoadMore() {
		loadMore = false;
		if (viewConfigMap.get(VIEW_TYPE_OF_LOAD_MORE) != null) {
			layerList.remove(layerList.size() - 1);
			viewConfigMap.remove(VIEW_TYPE_OF_LOAD_MORE);
			dataList.remove(dataList.size() - 1);
		}
	}

	public void enableLoadMore(int dataLayout) {
		// Clears any earlier load-more row so at most one exists.
		disableLoadMore();
		loadMore = true;
		loadMoreLayoutId = dataLayout;
		append(VIEW_TYPE_OF_LOAD_MORE, new DataItem("Load More"), loadMoreLayoutId);
	}

	public int getItemCount() {
		int countOfGroup = 0;
		DecorationViewConfig groupLayerConfig = ((DecorationViewConfig) viewConfigMap
				.get(VIEW_TYPE_OF_DECRATION));
		int frequency = groupLayerConfig != null ? groupLayerConfig.getFrequency() : 0;

		// Example: 10 datum items with frequency 3 give 10 / 3 = 3 decoration rows.
		countOfGroup = (frequency == 0 ? 0 : countOfDatum / frequency);

		return countOfGroup + uiDataList.size();
	}

	public DataItem getItemData(int position) {
		int countOfGroup = 0;
		DecorationViewConfig groupLayerConfig = ((DecorationViewConfig) viewConfigMap
				.get(VIEW_TYPE_OF_DECRATION));
		int frequency = groupLayerConfig != null ? groupLayerConfig.getFrequency() : 0;
		countOfGroup = (frequency == 0 ? 0 : countOfDatum / frequency);

		if (position < startDatumIndex || position >= startDatumIndex + countOfDatum
				+ countOfGroup) {
			// 看header与footer
			int layerType = (position < startDatumIndex) ? position
					: (position - countOfGroup);
			return uiDataList.get(layerType);
		}
		int offsetOfHeader = position - headerSize;
		int offset = 0;
		if (frequency > 0) {
			// offset counts the decoration rows before this one. With frequency 3, row offset 4
			// gives (4 + 1) / 4 = 1, so data index 3.
			offset = (offsetOfHeader + 1) / (frequency + 1);
		}
		// Every (frequency + 1)th datum row is a decoration with no DataItem, so null is returned
		// for it.
		if ((frequency > 0) && (offsetOfHeader + 1) % (frequency + 1) == 0) {
			return null;
		}
		int dataPosition = offsetOfHeader - offset;
		return uiDataList.get(headerSize + dataPosition);
	}

	public int getItemViewType(int position) {
		int countOfGroup = 0;

		DecorationViewConfig groupLayerConfig = ((DecorationViewConfig) viewConfigMap
				.get(VIEW_TYPE_OF_DECRATION));
		int frequency = groupLayerConfig != null ? groupLayerConfig.getFrequency() : 0;

		countOfGroup = (frequency == 0 ? 0 : countOfDatum / frequency);

		int endOfDatum = startDatumIndex + countOfDatum + countOfGroup;
		if (position < startDatumIndex || position >= endOfDatum) {
			// 看header与footer
			int layerType = position;
			// Footer rows map to the layers after DATUM. With headerSize 2, startDatumIndex 2 and
			// five items, endOfDatum is 7, so position 7 gives 7 - 6 + 2 = 3. With no datum block,
			// startDatumIndex is -1 and the position indexes layerList directly.
			if (position >= startDatumIndex && startDatumIndex >= 0) {
				// footer layers follow the single datum layer in layerList
				layerType = position - (endOfDatum - 1) + headerSize;
			}
			return layerList.get(layerType);
		}
		int offsetOfHeader = position - startDatumIndex;

		if (frequency > 0
				&& (offsetOfHeader + 1) % (frequency + 1) == 0) {
			return VIEW_TYPE_OF_DECRATION;
		}

		return VIEW_TYPE_OF_DATUM;
	}

	public int getLayoutId(int layer) {
		// Throws NullPointerException when no config was stored for the layer.
		return viewConfigMap.get(layer).getLayoutId();
	}

	public StateLoad getLoadState() {
		return loadState;
	}

	public boolean isLoadMoreClicked(int position) {
		return EventListViewDataSource.VIEW_TYPE_OF_LOAD_MORE
				== getItemViewType(position);
	}

	public boolean isLoadMoreSupport() {
		return loadMore;
	}

	public void setLoadState(
			EventListViewDataSource.StateLoad loadState) {
		this.loadState = loadState;
	}
}
