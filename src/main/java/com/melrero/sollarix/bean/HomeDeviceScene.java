package com.melrero.sollarix.bean;

/**
 * 场景中的一个设备（HomeScene.scenes 的元素）
 */
public class HomeDeviceScene {
}
