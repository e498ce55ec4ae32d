/**
 * Holds the game's fixed English strings as static constants: result words, the main and pause
 * menu labels, and multi-line story and help screens stored one display row per array entry.
 */
public class GameText {
    static final String landedText = "landed";
    static final String escapedText = "escaped";
    
    /**
     * Two entries per option, ten in all: the sound and vibra pairs hold their on and off wording,
     * while start, help and exit repeat the same word in both slots.
     */
    static final String[] menuLabels = {"start", "start", "sound on", "sound off", "vibra on", "vibra off", "help", "help", "exit", "exit"};
    /**
     * Same pair layout as menuLabels, with continue taking the place of start.
     */
    static final String[] pauseMenuLabels = {"continue", "continue", "sound on", "sound off", "vibra on", "vibra off", "help", "help", "exit", "exit"};
    
    static final String[] crashStory = {
            "because of an error",
            "in the navigation ",
            "system, lander has",
            "lost his course on",
            "60716,23 km and is",
            "now heading for a ",
            "planet obviously",
            "inoffensive. after a",
            "complicated touchdown",
            "the systems are ",
            "recovering. it's",
            "time to go back",
            "home!"
    };
    
    static final String[] winStory = {
            "congratulations",
            "you have escaped",
            "from kronland.",
            "it is time to",
            "go home."
    };
    
    static final String[] helpText = {
            "    controls   ",
            "",
            "   2   up",
            "   8   down",
            "   4   left",
            "   6   right",
            "                 ",
            "get all items",
            "and go to the",
            "exit platform.",
            "take care with ",
            "your energy and",
            "fuel. you will ",
            "find more fuel ",
            "in the way.    ",
            "there are a lot",
            "of tramps like ",
            "magentic fields",
            "fire pipelines."
    };
}
