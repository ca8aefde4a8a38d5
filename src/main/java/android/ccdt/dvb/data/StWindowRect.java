/*
 * Holds a window rectangle as left, top, width and height, passes it through a Parcel, and
 * converts it to and from an Android Rect. Any field that is negative or at least 0xffff makes
 * isValid false, so getRect returns null and toString prints "<invalid>"; the default constructor
 * sets all four fields to 0xffff, so a fresh instance starts invalid.
 */
package android.ccdt.dvb.data;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public final class StWindowRect implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes left, top, width and height in that order; the Parcel constructor reads the same
	 * order, so the two must change together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(left);
		dest.writeInt(top);
		dest.writeInt(width);
		dest.writeInt(height);
	}

	public static final Parcelable.Creator<StWindowRect> CREATOR = new Parcelable.Creator<StWindowRect>() {

		public StWindowRect createFromParcel(Parcel in) {
			return new StWindowRect(in);
		}

		public StWindowRect[] newArray(int size) {
			return new StWindowRect[size];
		}		
	};

	public int left;
	public int top;
	public int width;
	public int height;
	
	public boolean isValid() {
		if(left < 0 || left >= 0xffff ||
		   top < 0 || top >= 0xffff ||
		   width < 0 || width >= 0xffff ||
		   height < 0 || height >= 0xffff) {
			return false;
		}
		
		return true;
	}
	
	public StWindowRect() {
		left = 0xffff;
		top = 0xffff;
		width = 0xffff;
		height = 0xffff;
	}

	public StWindowRect(Parcel in) {
		left = in.readInt();
		top = in.readInt();
		width = in.readInt();
		height = in.readInt();
	}
	
	/**
	 * Width and height are right minus left and bottom minus top: Rect(10, 20, 110, 70) gives
	 * width 100 and height 50.
	 */
	public StWindowRect(Rect rect) {
		left = rect.left;
		top = rect.top;
		width = rect.right - rect.left;
		height = rect.bottom - rect.top;
	}
	
	public Rect getRect() {
		if(isValid()) {
			return new Rect(left, top, left + width, top + height);
		}
		
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		
		if(obj == null || !(obj instanceof StWindowRect)) {
			return false;
		}
		
		StWindowRect rect = (StWindowRect) obj;
		return left == rect.left && top == rect.top
				&& width == rect.width && height == rect.height;
	}

	@Override
	public int hashCode() {
		return left * 57 + 67 + top * 47 + width * 37 + height * 27;
	}

	@Override
	public String toString() {
		if(!isValid()) {
			return "<invalid>";
		}
		
		return String.format("{left=%d, top=%d, width=%d, height=%d}", left, top, width, height);
	}
}
