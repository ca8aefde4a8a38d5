/*
 * Time span of one cloud-storage recording; the two-argument constructor stores each time minus
 * 8*60*60 = 28800, so 100000 becomes 71200.
 */
package cn.sollarix.iermulib.bean;

/**
 * 云存储录像文件结构体
 */
public class cmsRecStruct {

	public long        rec_start_time;
	public long		   rec_end_time;

	public cmsRecStruct (){
	}
	public cmsRecStruct (long start_time,long end_time){
		this.rec_start_time = start_time - 8*60*60;
		this.rec_end_time = end_time - 8*60*60;
	}

}
