/*
 * Carries one server reply, with a status code, a message, a typed payload and paging data, filled
 * from JSON by Gson by field name. isSucceed and isFirstPage compute their answers from the raw
 * fields.
 */
package evnotec.suno.udio.ai.service.vo;

import com.google.gson.annotations.SerializedName;

public class BaseResponse<T> {
	// 页索引起始值
	public static final int PAGE_START_INDEX = 1;

	private int code;
	private int total;
	private int pageSize;
	private int pageNum;
	private T data;
	private String msg;

	/**
	 * The JSON key isLastPage fills this field, and isLastPage() returns it unchanged.
	 */
	@SerializedName("isLastPage")
	private boolean lastPage;
	private long newVersion;
	private boolean pluginHotUpdate;

	public int getCode() {
		return code;
	}

	public T getData() {
		return data;
	}

	public String getMsg() {
		return msg;
	}

	public long getNewVersion() {
		return newVersion;
	}

	public int getPageNum() {
		return pageNum;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getTotal() {
		return total;
	}

	/**
	 * Any pageNum at or below 1 counts as the first page, so 0 and 1 both return true while 2
	 * returns false.
	 */
	public boolean isFirstPage() {
		return pageNum <= PAGE_START_INDEX;
	}

	public boolean isLastPage() {
		return lastPage;
	}

	public boolean isPluginHotUpdate() {
		return pluginHotUpdate;
	}

	public boolean isSucceed() {
		// Only code 0 means success. A reply without a code field keeps the default 0 and so also
		// reads as succeeded.
		return Code.SUCCEED == code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setData(T data) {
		this.data = data;
	}

	public void setLastPage(boolean lastPage) {
		this.lastPage = lastPage;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Unlike the other setters, this returns the response itself so calls can be chained.
	 */
	public BaseResponse<T> setNewVersion(long newVersion) {
		this.newVersion = newVersion;
		return this;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setPluginHotUpdate(boolean pluginHotUpdate) {
		this.pluginHotUpdate = pluginHotUpdate;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	@Override
	public String toString() {
		// lastPage, newVersion and pluginHotUpdate are left out of this text.
		return "BaseResponse{" +
				"code=" + code +
				", total=" + total +
				", pageSize=" + pageSize +
				", pageNum=" + pageNum +
				", data=" + data +
				", msg='" + msg + '\'' +
				'}';
	}

	public interface Code {
		int SUCCEED = 0;
		int INSUFFICIENT = 32001;
	}
}
