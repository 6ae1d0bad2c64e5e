/*
 * Holds Chinese permission description texts in three public static maps, filled once by a static
 * initializer and keyed by the decimal strings "0" to "69". Each key lands in exactly one of the
 * three maps, so a lookup by key has to try all three to find its text. Each value reads as a
 * category, such as your location, system tools or hardware control, followed by the specific
 * capability.
 */
package com.dalvolia.util;

import java.util.HashMap;

public final class PermissionDescriptions {
    /**
     * Raw, mutable and public, so any class can add or replace entries. It holds 50 of the keys.
     * Keys are spread across the maps out of numeric order, so each key set has gaps, and HashMap
     * iteration follows neither insertion nor numeric order.
     */
    public static HashMap descriptions = new HashMap();
    /**
     * Holds 15 keys: 1, 11, 25, 29, 30, 33, 34, 35, 38, 39, 43, 44, 48, 64 and 65.
     */
    public static HashMap secondaryDescriptions = new HashMap();
    /**
     * Holds 5 keys: 0, 10, 36, 40 and 42.
     */
    public static HashMap tertiaryDescriptions = new HashMap();

    static {
        // Several values keep leading, trailing or doubled spaces, so code that displays or
        // compares them sees those spaces as stored.
        tertiaryDescriptions.put("0", "你的位置 基于网络的粗略位置");
        secondaryDescriptions.put("1", "你的位置 精准的gps位置 ");
        descriptions.put("2", "你的位置访问额外的位置信息提供程序命令");
        descriptions.put("3", "你的位置，使用模拟地点来源进行测试 ");
        descriptions.put("4", "网络通信 查看网络状态");
        descriptions.put("5", "网络通信 查看wifi状态");
        descriptions.put("6", "你的账户 作为账户身份验证程序");
        descriptions.put("7", "默认 修改电池统计信息");
        descriptions.put("8", "网络通信 创建蓝牙连接");
        descriptions.put("9", "系统工具 蓝牙管理");
        tertiaryDescriptions.put("10", "系统工具 发送置顶广播");
        secondaryDescriptions.put("11", "需要你付费的服务 直接拨打电话号码");
        descriptions.put("12", "硬件控制 拍照");
        descriptions.put("13", "系统工具，更改用户界面设计");
        descriptions.put("14", "系统工具  更改网络连接性");
        descriptions.put("15", "系统工具 允许接受wifi多播");
        descriptions.put("16", "系统工具  更改wifi状态");
        descriptions.put("17", "系统工具  删除所有应用程序缓存数据");
        descriptions.put("18", "系统工具 停用键锁 ");
        descriptions.put("19", "系统工具 检索系统内部状态");
        descriptions.put("20", "系统工具 展开/收拢状态栏");
        descriptions.put("21", "硬件控制 控制闪光灯");
        descriptions.put("22", "你的账户  发现已知账户");
        descriptions.put("23", "系统工具 计算应用程序存储空间");
        descriptions.put("24", " 系统工具 检索当前运行的应用程序");
        secondaryDescriptions.put("25", " 网络通信 完全的互联网访问权限");
        descriptions.put("26", "系统工具 结束后台进程");
        descriptions.put("27", " 你的账户 管理账户列表");
        descriptions.put("28", " 硬件控制 更改你的音频设置");
        secondaryDescriptions.put("29", " 手机通话 更改手机状态");
        secondaryDescriptions.put("30", " 系统工具 格式化外部存储设备");
        descriptions.put("31", " 系统工具 装载和卸载文件系统");
        descriptions.put("32", " 系统工具 让应用程序始终运行");
        secondaryDescriptions.put("33", "手机通话 拦截外拨电话");
        secondaryDescriptions.put("34", "   你的个人信息 读取日历活动");
        secondaryDescriptions.put("35", "  你的个人信息 读取联系人数据");
        tertiaryDescriptions.put("36", " 你的个人信息 读取浏览器的历史记录和书签");
        descriptions.put("37", "  系统工具 读取系统日志文件");
        secondaryDescriptions.put("38", "手机通话 读取手机状态和身份");
        secondaryDescriptions.put("39", "你的信息 读取短信或彩信");
        tertiaryDescriptions.put("40", "系统工具 读取同步设置");
        descriptions.put("41", "系统工具 读取同步统计信息");
        tertiaryDescriptions.put("42", "系统工具 开机时 自动启动");
        secondaryDescriptions.put("43", " 你的信息 接收彩信");
        secondaryDescriptions.put("44", " 你的信息 接收短信");
        descriptions.put("45", "你的信息 接受wap");
        descriptions.put("46", "硬件控制 录音");
        descriptions.put("47", "系统工具 对正在运行的应用程序重新排序");
        // Key "26" is put a second time with identical text, which replaces the first value with
        // the same string and leaves the map size unchanged.
        descriptions.put("26", "系统工具 结束后台进程");
        secondaryDescriptions.put("48", " 需要你付费的服务 发送短信");
        descriptions.put("49", "开发工具 关闭所有后台应用程序");
        descriptions.put("50", "系统工具 修改全局动画速度");
        descriptions.put("51", "开发工具 启动应用程序调试");
        descriptions.put("52", "开发工具 限制运行的程序个数");
        descriptions.put("53", "系统工具 设置时区");
        descriptions.put("54", "系统工具 设置壁纸");
        descriptions.put("55", "系统工具  设置有关壁纸大小的提示");
        descriptions.put("56", "开发工具 向应用程序发送linux信号");
        descriptions.put("57", "读取订阅的供稿 ");
        descriptions.put("58", "系统工具 显示系统级警告");
        descriptions.put("59", "你的账户 使用账户的身份验证凭据");
        descriptions.put("60", "硬件控制 控制震动器");
        descriptions.put("61", "系统工具 防止手机休眠");
        descriptions.put("62", "系统工具 写入接入点名称设置");
        descriptions.put("63", "你的个人信息 添加或修改日历活动以及向邀请对象 发送电子邮件");
        secondaryDescriptions.put("64", "你的个人信息 写入联系数据");
        secondaryDescriptions.put("65", "存储  删除修改SD中的内容");
        descriptions.put("66", "你的个人信息 写入浏览器的历史记录和书签");
        descriptions.put("67", "系统工具 修改全局系统设置");
        descriptions.put("68", "你的信息 编辑短信或彩信");
        descriptions.put("69", "系统工具 写入同步设置");
    }
}
