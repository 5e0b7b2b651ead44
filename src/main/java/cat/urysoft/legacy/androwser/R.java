package cat.urysoft.legacy.androwser;

public final class R {
    private R() {}
    public static final class drawable {
        public static final int icon = 2130771968;
        private drawable() {}
    }
}
