import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class landercolor extends MIDlet {
    GameScreen gameScreen;
    LogoCanvas logoCanvas;
    private String recordName;
    /**
     * Index 0 holds the sound toggle (GameScreen.soundMode), index 1 the vibra toggle
     * (GameScreen.vibrationMode); 1 is off. These defaults are stored when the record store is empty.
     */
    byte[] saveData = new byte[]{0, 1};
    Display display;

    /**
     * Record ID 1 is the first ID the record store assigns, so it is the record read here and
     * replaced by saveRecord. Any failure keeps the current saveData.
     */
    public void openRecord(String name) {
        this.recordName = name;
        try {
            RecordStore rs = RecordStore.openRecordStore(this.recordName, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(this.saveData, 0, this.saveData.length);
            } else {
                this.saveData = rs.getRecord(1);
            }
            rs.closeRecordStore();
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * The current game values are copied into saveData before saving, then the display is cleared
     * and the MIDlet ends.
     */
    protected void destroyApp(boolean unconditional) {
        this.saveData[0] = this.gameScreen.soundMode;
        this.saveData[1] = this.gameScreen.vibrationMode;
        this.saveRecord();
        this.display.setCurrent(null);
        this.notifyDestroyed();
    }

    public void saveRecord() {
        try {
            RecordStore rs = RecordStore.openRecordStore(this.recordName, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(this.saveData, 0, this.saveData.length);
            } else {
                rs.setRecord(1, this.saveData, 0, this.saveData.length);
            }
            rs.closeRecordStore();
        }
        catch (Exception e) {
            return;
        }
    }

    public void exitGame() {
        this.destroyApp(false);
    }

    protected void pauseApp() {
    }

    /**
     * The logo canvas is shown first so something is on screen while the record is read and
     * GameScreen is built. The platform calls it again on resume after pauseApp, for example
     * after a call, and then the game goes on as it was.
     */
    protected void startApp() {
        if (this.gameScreen != null) {
            return;
        }
        this.logoCanvas = new LogoCanvas();
        this.display = Display.getDisplay(this);
        this.display.setCurrent(this.logoCanvas);
        this.display.callSerially(this.logoCanvas);
        System.gc();
        this.openRecord("landercolor");
        this.gameScreen = new GameScreen(this, this.saveData[0], this.saveData[1]);
        System.gc();
        this.display.setCurrent(this.gameScreen);
    }
}
