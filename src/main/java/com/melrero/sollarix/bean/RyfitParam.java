/*
 * Describes one parameter for display: a name and key, threshold values, colors and labels per
 * band, a tip image, a tip and a result string. Each constructor runs init to pick the color array
 * from colorCount, then optionally sets values and tip. getResultIndex parses the result as a
 * float and counts how many thresholds it has reached. The resulting band index is meant to index
 * colors and labels.
 */
package com.melrero.sollarix.bean;

public class RyfitParam{
	final ParamColor[] PARAM_TWO_COLORS = new ParamColor[]{
			ParamColor.LOW,
			ParamColor.NORMAL,
	};
	final ParamColor[] PARAM_THREE_COLORS = new ParamColor[]{
			ParamColor.LOW,
			ParamColor.NORMAL,
			ParamColor.HIGH
	};
	final ParamColor[] PARAM_FOUR_COLORS = new ParamColor[]{
			ParamColor.LOW,
			ParamColor.NORMAL,
			ParamColor.HIGH,
			ParamColor.DANGER
	};
	final String[] PARAM_FOUR_LABELS = new String[]{"偏瘦", "标准", "超重", "肥胖"};
	final String[] PARAM_THREE_LABELS = new String[]{"偏低", "标准", "偏高"};
	
	private String name;//名称
	private String key;//标识
	private float[] values;//分类区间值
	private String tip;//测量提示
	private ParamColor[] colors;//分类颜色
	private String result;//分类结果
	private String[] labels;//分类结果标签
	private int imgId;//提示图像id
	
	/**
	 * In this overload and the one taking only a tip, values stays null, so setValues must be
	 * called before getResultIndex.
	 */
	public RyfitParam(String name, String key, int imgId, int colorCount, String[] labels){
		init(name, key, imgId, colorCount, labels);
	}
	public RyfitParam(String name, String key, int imgId, int colorCount, String[] labels, float[] vs){
		init(name, key, imgId, colorCount, labels);
		setValues(vs);
	}
	public RyfitParam(String name, String key, int imgId, int colorCount, String[] labels, String tip){
		init(name, key, imgId, colorCount, labels);
		setTip(tip);
	}
	public RyfitParam(String name, String key, int imgId, int colorCount, String[] labels, float[] vs, String tip){
		init(name, key, imgId, colorCount, labels);
		setValues(vs);
		setTip(tip);
	}
	
	
	private void init(String name, String key, int imgId, int colorCount, String[] labels){
		this.name = name;
		this.key = key;
		this.imgId = imgId;
		// Any count other than 2, 3 or 4 leaves colors null. getColors then returns null until
		// setColors is called.
		switch (colorCount) {
		case 2:
			colors = PARAM_TWO_COLORS;
			break;
		case 3:
			colors = PARAM_THREE_COLORS;
			break;
		case 4:
			colors = PARAM_FOUR_COLORS;
			break;
		}
		// Stored as given: its length is not checked against the number of colors.
		this.labels = labels;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public int getImgId() {
		return imgId;
	}
	public void setImgId(int imgId) {
		this.imgId = imgId;
	}
	public ParamColor[] getColors() {
		return colors;
	}
	public void setColors(ParamColor[] colors) {
		this.colors = colors;
	}
	public String[] getLabels() {
		return labels;
	}
	public void setLabels(String[] labels) {
		this.labels = labels;
	}
	public float[] getValues() {
		return values;
	}
	public void setValues(float[] values) {
		this.values = values;
	}
	public String getTip() {
		return tip;
	}
	public void setTip(String tip) {
		this.tip = tip;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public int getResultIndex(){
		return getResultIndex(result);
	}
	/**
	 * Thresholds must ascend, and the loop stops at the first value strictly greater than f. With
	 * values {18.5, 24, 28}, 17 gives 0, 24 gives 2 (an equal value does not stop it), and 30
	 * gives 3, i.e. values.length. A null result counts as 0, and non-numeric text throws
	 * NumberFormatException.
	 */
	public int getResultIndex(String result){
		float f;
		if(result == null){
			f = 0;
		}else{
			f = Float.parseFloat(result);
		}
		int i = 0;
		for(; i < values.length; i++){
			if(f < values[i]){
				break;
			}
		}
		return i;
	}
}
