/**
 * Multi-tap text entry driven by bit-coded key presses and a clock, which updateTime must set
 * before pressKey reads it. The text ends in "_" whenever no letter is pending. A key replaces
 * that cursor with the first letter of its table row, the same key again within 1000 ms cycles the
 * last letter through the row and wraps, and a different key commits the last letter and appends a
 * new one. After 1000 ms without a key, updateTime appends "_" and commits. E.g. key 4 pressed
 * twice quickly turns "_" into "A" and then "B". Key 4194304 deletes, and unknown codes only reset
 * the timer.
 */
public final class MultiTapTextInput {

    // マルチタップキーテーブル
    private static final char[][] keyTable = new char[][]{
        new char[]{'1'},
        new char[]{'A', 'B', 'C', '2'},
        new char[]{'D', 'E', 'F', '3'},
        new char[]{'G', 'H', 'I', '4'},
        new char[]{'J', 'K', 'L', '5'},
        new char[]{'M', 'N', 'O', '6'},
        new char[]{'P', 'Q', 'R', 'S', '7'},
        new char[]{'T', 'U', 'V', '8'},
        new char[]{'W', 'X', 'Y', 'Z', '9'},
        new char[]{'*'},
        new char[]{'+', '0'},
        new char[]{' ', '#'}
    };

    private String text = "_"; // 入力中の文字列。最後の "_" はカーソル
    private int charIndex;  // 入力した文字のキーテーブルのインデックス値
    private int lastKey; // 直前に押されたキーのコード
    private long now; // 現在の時間
    private long lastKeyTime; // 最後にキーを押した時間
    private boolean committed = true; // 文字が確定したかどうか

    // 現在の時刻を更新
    public final void updateTime(long time) {
        now = time;
        if ((now - lastKeyTime) > 1000 && !committed) {
            text = text + "_";
            lastKeyTime = now;
            lastKey = 0;
            charIndex = 0;
            committed = true;
        }
    }

    // マルチタップキー入力
    public final void pressKey(int key) {
        if ((now - lastKeyTime) < 0) {
            return;
        }

        // Clear
        if (key == 4194304) {
            // Drops the cursor and the character before it, e.g. "AB_" becomes "A_", or only a
            // pending letter, e.g. "AB" becomes "A_". A lone "_" is kept.
            if (!text.equals("_")) {
                text = text.substring(0, text.length() - (text.endsWith("_") ? 2 : 1)) + "_";
            }
            lastKey = 0;
            charIndex = 0;
            lastKeyTime = now;
            committed = true;
            return;
        }

        // 押されたキーに対応するキーテーブルのインデックス値
        int index;
        switch (key) {
            case 1:
                index = 10;
                break;
            case 2:
                index = 0;
                break;
            case 4:
                index = 1;
                break;
            case 8:
                index = 2;
                break;
            case 16:
                index = 3;
                break;
            case 32:
                index = 4;
                break;
            case 64:
                index = 5;
                break;
            case 128:
                index = 6;
                break;
            case 256:
                index = 7;
                break;
            case 512:
                index = 8;
                break;
            case 1024:
                index = 9;
                break;
            case 2048:
                index = 11;
                break;
            default:
                index = -1;
                break;
        } 

        if (index == -1) {
            lastKeyTime = now;
            return;
        }
        
        // キーを前に押した場合
        if (key == lastKey && (now - lastKeyTime) < 1000) {
            charIndex = (charIndex < keyTable[index].length - 1) ? (charIndex + 1) : 0;
            text = text.substring(0, text.length() - 1) + keyTable[index][charIndex]; 
            committed = false;
       } else {
            // 最後の文字を確定し、新規文字を選択
            if (text.endsWith("_")) { 
                charIndex = 0;
                text = text.substring(0, text.length() - 1) + keyTable[index][charIndex]; 
                committed = false;
            // 現在の文字を確定し、新規文字を選択
            } else {
                charIndex = 0;
                text = text + keyTable[index][charIndex]; 
                committed = false;
            }
        }

        lastKey = key;
        lastKeyTime = now;
    }

    // 入力された文字列を取得
    public final String getText() {
        return this.text;
    }

    // 確定したかどうか
    public final boolean isPending() {
        return (now - lastKeyTime) < 1000 || committed;
    }
}
