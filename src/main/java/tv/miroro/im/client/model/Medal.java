/*
 * Holds a medal's id, name and URL through setters only and prints them with toString.
 */
package tv.miroro.im.client.model;

/**
 * IM 勋章
 */
public class Medal {
	/**
	 * These defaults remain until a setter runs, so an unset medal prints id=-1 and empty quotes.
	 */
	private int medalId = -1;
	private String name = "";
	private String url = "";

	public void setMedalId(int medalId) {
		this.medalId = medalId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "Medal{" + "id=" + medalId + ", name='" + name + '\'' + ", url='" + url + '\'' + '}';
	}
}
