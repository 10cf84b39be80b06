/*
 * Enumerates the commands the shell routes to loaded modules. getCommand maps an exact,
 * case-sensitive name to its constant.
 */
package cn.uc.paysdk.face;

/**
 * 壳与核心模块之间的命令字, entry.xml中jarApi的name即为其名称
 */
public enum Commands {
    CheckAndDownload, InitSdk, Pay, JsPay, ExitSdk;

    /**
     * @return 名称对应的命令字, 未知名称返回null
     */
    public static Commands getCommand(String name) {
        // The scan is linear over values(). A null or unknown name matches nothing and yields
        // null.
        for (Commands c : values()) {
            if (c.name().equals(name)) {
                return c;
            }
        }
        return null;
    }
}
