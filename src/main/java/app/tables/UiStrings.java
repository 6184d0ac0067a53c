package app.tables;

public final class UiStrings {
    // Music on / music off
    public static final String[] toggleLabels = new String[]{"音乐开", "音乐关"};
    // yes / no
    public static final String[] dialogButtons = new String[]{"是", "否"};
    // Empty string array
    public static final String[] emptyStrings = new String[0];
    // Item description texts
    public static final String[] itemDescriptions = new String[]{
            "当你抓到较重而且钱不多的物品时，即可将它炸毁，以便节省时间",
            "它将增强你在下一关中，从彩蛋中取得好东西的几率",
            "使用它会有三次机会将鸟巢或者蛋壳变成相当有价值的物品",
            "买了它以后，在下一关中你的力气将会增加，即抓东西的速度会增加",
        "在下一关中金色鸟蛋将变的相当值钱"
    };
}
