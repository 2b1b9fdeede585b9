// Java side of the stand-in for the game's C++ layer (stubs/cocos/cpp_layer.c): loads the library
// that the build compiles, whose path surefire passes as the property cpplayer.lib.
package stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CppLayer {
    static {
        System.load(System.getProperty("cpplayer.lib"));
    }

    private static native String takeCalls();

    /** The calls that the C++ layer received since the last call, one line each. */
    public static List<String> calls() {
        String calls = takeCalls();
        return calls.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(calls.split("\n")));
    }
}
