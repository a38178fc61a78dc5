package com.android.inputmethod.hangul;

import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.latin.LatinKeyHandler;

public class HangulComposer extends LatinKeyHandler {
    // processCode() modes
    private static char CONTROL_MODE = 0;
    private static char APPEND_MODE = 1;
    private static char NEW_MODE = 2;
    private static char REPLACE_MODE = 3;
    private static char DIRECT_MODE = 4;

    static final char[] LEADING_JAMO = new char[] {0, 1, 0, 2, 0, 0, 3, 4, 5, 0, 0, 0, 0, 0, 0, 0, 6, 7, 8, 0, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18}; // 초성
    static final char[] TRAILING_JAMO = new char[] {0, 1, 2, 3, 4, 5, 6, 7, 0, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 0, 18, 19, 20, 21, 22, 0, 23, 24, 25, 26, 27}; // 종성
    static final int[] LATIN_TO_JAMO = new int[] {16, 47, 25, 22, 6, 8, 29, 38, 32, 34, 30, 50, 48, 43, 31, 35, 17, 0, 3, 20, 36, 28, 23, 27, 42, 26, 16, 47, 25, 22, 7, 8, 29, 38, 32, 34, 30, 50, 48, 43, 33, 37, 18, 1, 3, 21, 36, 28, 24, 27, 42, 26}; // 영문 키 -> 자모 번호
    static HangulComposer instance;

    private StringBuilder composing = new StringBuilder();
    private int shifted = 0;

    public static HangulComposer getInstance() {
        if (instance == null) {
            instance = new HangulComposer();
            instance.initialize();
        }
        return instance;
    }

    public void initialize() {

    }

    private void commitComposing(InputConnection ic) {
        if (composing.length() > 0) {
            ic.commitText(composing, composing.length());
            composing.setLength(0);
        }
    }

    private void sendKeyPress(int keyEventCode, InputConnection ic) {
        if (ic != null) {
            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
        }
    }

    private void commitCharacter(int primaryCode, InputConnection ic) {
        switch (primaryCode) {
            case 0x0A: // 줄바꿈
                sendKeyPress(KeyEvent.KEYCODE_ENTER, ic);
                break;
            default:
                if (primaryCode >= 0x30 && primaryCode <= 0x39) {
                    // 숫자를 조합 영역에 입력하지 않고 바로 넘긴다.
                    sendKeyPress(primaryCode - 0x30 + KeyEvent.KEYCODE_0, ic);
                } else {
                    ic.commitText(String.valueOf((char) primaryCode), 1);
                }
        }
    }

    private boolean isNotHangul(int primaryCode) {
        // 한글 호환 자모 영역(0x3130 ~ 0x318F) 밖의 문자인지 확인한다.
        return primaryCode < 0x3130 || primaryCode > 0x318F;
    }

    public void onCodeInput(int primaryCode) {
        if (isSpecialCode(primaryCode)) {
            handleFunctionCode(primaryCode);
        } else {
            // 일반 한글, 영문, 숫자를 처리한다.
            onKeyInput(primaryCode, getInputConnection());
        }
    }

    public void onSelectionChanged(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                   int candidatesStart, int candidatesEnd, InputConnection ic) {
        if (composing.length() > 0 && (newSelStart != candidatesEnd || newSelEnd != candidatesEnd)
                && candidatesEnd != -1) {
            composing.setLength(0);
            resetState();
            if (ic != null) {
                ic.finishComposingText();
            }
        }
    }

    public void onKeyInput(int primaryCode, InputConnection ic) {
        if (primaryCode == -5) {
            // 삭제 키: 조합 중인 글자를 한 단계 되돌린다.
            processCode(-2, CONTROL_MODE, ic);
        } else if (primaryCode != -1 && primaryCode != -3) {
            if (isNotHangul(primaryCode)) {
                // 한글 조합 중이던 것을 커밋한다.
                if (composing.length() > 0) {
                    commitComposing(ic);
                }
                resetState();
                commitCharacter(primaryCode, ic);
            } else {
                // 한글을 조합한다.
                composeJamo(primaryCode, ic);
            }
        }
    }

    public void finishComposing(InputConnection ic) {
        if (composing.length() > 0) {
            commitComposing(ic);
        }
        resetState();
    }

    private static int[] jamoState = new int[]{0,0,0,0,0,0};
    private static int[] jamoIndex = new int[]{0,0,0};

    // 두 자모가 겹자모로 결합되면 결합된 자모 번호를, 결합되지 않으면 0을 반환한다.
    private int nextState(int jamoStateIndex, int jamo) {
        if (jamoStateIndex != 2) {
            switch (jamoState[jamoStateIndex]) {
                case 0:
                    if (jamo==20) return 2;
                    break;
                case 3:
                    if (jamo==23) return 4;
                    if (jamo==29) return 5;
                    break;
                case 8:
                    if (jamo==0) return 9;
                    if (jamo==16) return 10;
                    if (jamo==17) return 11;
                    if (jamo==20) return 12;
                    if (jamo==27) return 13;
                    if (jamo==28) return 14;
                    if (jamo==29) return 15;
                    break;
                case 17: if(jamo==20) return 19; break;
            }
        } else {
            switch (jamoState[jamoStateIndex]) {
                case 38:
                    if (jamo==30) return 39;
                    if (jamo==31) return 40;
                    if (jamo==50) return 41;
                    break;
                case 43:
                    if (jamo==34) return 44;
                    if (jamo==35) return 45;
                    if (jamo==50) return 46;
                    break;
                case 48: if(jamo==50) return 49; break;
            }
        }

        return 0;
    }

    private int state = 0;

    private void processCode(int code, int mode, InputConnection ic){
        if (mode == APPEND_MODE || mode == DIRECT_MODE) {
            composing.append((char) code);
            ic.setComposingText(composing,1);
        } else if (mode == NEW_MODE) {
            if (composing.length() > 0) {
                composing.setLength(0);
                ic.finishComposingText();
            }
            composing.append((char) code);
            ic.setComposingText(composing,1);
        } else if (mode == REPLACE_MODE) {
            if (composing.length() == 0) {
                composing.append((char) code);
            } else {
                composing.setCharAt(0, (char) code);
            }
            ic.setComposingText(composing,1);
        } else if (mode == CONTROL_MODE) {
            if (code == -1) {
                sendKeyPress(KeyEvent.KEYCODE_DEL, ic);
                resetState();
            } else if (code == -2) {
                switch (state){
                    case 0 : sendKeyPress(KeyEvent.KEYCODE_DEL, ic); break;
                    case 1: {
                        composing.setLength(0);
                        ic.commitText("", 0);
                        resetState(); state=0;
                    }
                    break;
                    case 2: processCode(jamoState[0] + 0x3131, REPLACE_MODE, ic); jamoState[1]=0; jamoIndex[0]=jamoState[0]; state=1; break;
                    case 3:
                        // 1. C가 없는 상태 : 글자 삭제
                        if (jamoState[3]==0) {
                            composing.setLength(0);
                            ic.commitText("", 0);
                            resetState(); state=0;
                        }
                        // 2. C가 있는 상태 : C를 삭제하고 V 반환
                        else {
                            jamoState[3] = 0;
                            processCode(jamoState[2] - 30 + 0x314F, REPLACE_MODE, ic);
                            jamoIndex[1] = jamoState[2];
                            state = 3;
                        }
                        break;
                    case 4:
                        // 1. C가 없는 상태 : V 삭제하고 L 반환
                        if (jamoState[3]==0) {
                            jamoState[2] = 0;
                            jamoIndex[1] = 0;
                            processCode(jamoIndex[0] + 0x3131,REPLACE_MODE, ic);
                            state = 1;
                        }
                        // 2. C가 있는 상태: C를 삭제하고 종성을 포함해서 새로 조합한다.
                        else {
                            jamoIndex[1] = jamoState[2];
                            jamoState[3] = 0;
                            processCode(LEADING_JAMO[jamoIndex[0]] * 21 * 28 + (jamoIndex[1] - 30) * 28 + TRAILING_JAMO[jamoIndex[2]] + 44032, REPLACE_MODE, ic);
                        }
                        break;
                    case 5:
                        // 종성을 삭제하고 초성과 중성만 남긴다.
                        jamoIndex[2]=0;
                        jamoState[4]=0;
                        processCode(LEADING_JAMO[jamoIndex[0]] * 21 * 28 + (jamoIndex[1] - 30) * 28 + TRAILING_JAMO[jamoIndex[2]] + 44032, REPLACE_MODE, ic);
                        state = 4; // V가 추가된 상태이므로
                        break;
                    case 6:
                        jamoState[5] = 0;
                        jamoIndex[2] = jamoState[4];
                        processCode(LEADING_JAMO[jamoIndex[0]] * 21 * 28 + (jamoIndex[1] - 30) * 28 + TRAILING_JAMO[jamoIndex[2] + 1] + 44032, REPLACE_MODE, ic);
                        state = 5;
                        break;
                }
            } else if (code == -3) {
                int length = composing.length();
                if (length > 1) {
                    composing.delete(length - 1, length);
                }
            }
        }
    }

    public void composeJamo(int primaryCode, InputConnection ic) {
        if (ic == null) return;
        boolean proceed = false;
        int composed = -1;

        if (primaryCode >= 0x61 && primaryCode <= 0x7a) {
            if (shifted == 0) {
                composed = HangulComposer.LATIN_TO_JAMO[primaryCode - 0x61];
            } else {
                // Shifted
                composed = HangulComposer.LATIN_TO_JAMO[primaryCode - 0x61 + 26];
                shifted = 0;
            }
            proceed = true;
        } else if (primaryCode >= 0x41 && primaryCode <= 0x5a) {
            // Shift + 키
            composed = HangulComposer.LATIN_TO_JAMO[primaryCode - 0x41 + 26];
            proceed = true;
        } else if (primaryCode >= 0x3131 && primaryCode <= 0x3163) {
            composed = primaryCode - 0x3131;
            proceed = true;
        }
        if (proceed) {
            switch (state) {
                case 0: // 첫 진입
                    if (composed < 30) {
                        processCode(composed + 0x3131,APPEND_MODE, ic);
                        jamoState[0] = composed;
                        jamoIndex[0] = composed;
                        state = 1;
                    } else {
                        processCode(composed - 30 + 0x314F, APPEND_MODE, ic);
                        jamoState[2] = composed;
                        jamoIndex[1] = composed;
                        state = 3;
                    }
                    break;

                case 1: // 단자음이 있는 상태
                    if (composed < 30) {
                        int nextState = nextState(0, composed);
                        if (nextState > 0) {
                            // 앞의 자음과 결합되는 자음이면 겹자음으로 바꿔 표시한다.
                            jamoState[1] = composed;
                            jamoIndex[0] = nextState;
                            processCode(nextState + 0x3131, REPLACE_MODE, ic);
                            state = 2;
                        } else {
                            // 새로운 단자음이 들어오면 이전 자음을 그대로 표시하고, 새로운 자음을 업데이트한다.
                            processCode(jamoIndex[0] + 0x3131, REPLACE_MODE, ic);
                            processCode(composed + 0x3131, NEW_MODE, ic);
                            jamoState[0] = composed;
                            jamoIndex[0] = composed;
                            state = 1;
                        }
                    } else {
                        // 이전 글자에 모음이 결합된다.
                        jamoState[2] = composed;
                        jamoIndex[1] = composed;
                        processCode(LEADING_JAMO[jamoIndex[0]] * 21 * 28 + (jamoIndex[1] - 30) * 28 + TRAILING_JAMO[jamoIndex[2]] + 44032, REPLACE_MODE, ic);
                        state = 4;
                    }
                    break;

                case 2: // 겹자음이 있는 상태
                    if (composed < 30) {
                        // 새로운 단자음이 들어오면 이전 자음을 표시하고, 새로운 자음을 업데이트한다.
                        processCode(jamoIndex[0] + 0x3131, REPLACE_MODE, ic);

                        jamoState[0] = composed;
                        jamoIndex[0] = composed;
                        jamoIndex[1] = 0;
                        processCode(composed + 0x3131, NEW_MODE, ic);
                        state = 1;
                    } else {
                        int code = jamoState[0] + 0x3131;
                        jamoState[0] = jamoState[1];
                        jamoIndex[0] = jamoState[0];
                        jamoState[1] = 0;
                        processCode(code, REPLACE_MODE, ic);
                        // 뒤의 자음에 모음이 결합된다.
                        jamoState[2] = composed;
                        jamoIndex[1] = jamoState[2];
                        processCode(LEADING_JAMO[jamoIndex[0]] * 21 * 28 + (jamoIndex[1] - 30) * 28 + 44032, NEW_MODE, ic);
                        state = 4;
                    }
                    break;

                case 3: // 단모음이 있는 상태
                    if (composed < 30) {
                        // 이전 모음의 단일 표현을 만들고, 자음을 새로 만든다.
                        processCode(jamoIndex[1] - 30 + 0x314F, REPLACE_MODE, ic);
                        processCode(composed + 0x3131, NEW_MODE, ic);
                        jamoState[0] = composed;
                        jamoIndex[0] = composed;
                        jamoIndex[1] = 0;
                        state = 1;
                    } else {
                        if (jamoState[3]==0) {
                            int nextState = nextState(2, composed);
                            if (nextState>0) {
                                processCode(nextState - 30 + 0x314F, REPLACE_MODE, ic);
                                jamoState[3] = composed;
                                jamoIndex[1] = nextState;
                            } else {
                                // 이전 것은 single로 바꾸고, 새 글자를 추가한다.
                                processCode(jamoIndex[1] - 30 + 0x314F, REPLACE_MODE, ic);
                                processCode(composed - 30 + 0x314F, NEW_MODE, ic);
                                jamoState[2] = composed;
                                jamoIndex[1] = composed;
                            }
                        }
                        // 이전 것은 single로 바꾸고, 새 글자를 추가한다.
                        else {
                            processCode(jamoIndex[1] - 30 + 0x314F, REPLACE_MODE, ic);
                            processCode(composed - 30 + 0x314F, NEW_MODE, ic);
                            jamoState[2] = composed;
                            jamoIndex[1] = composed;
                            jamoState[3] = 0;
                        }
                        state = 3;
                    }
                    break;

                case 4: // 초성 중성이 이미 만들어진 상태
                    if (composed < 30) {
                        jamoState[4] = composed;
                        jamoIndex[2] = composed;

                        // 이전 글자에 종성이 결합된다.
                        char nextTrailing = TRAILING_JAMO[jamoIndex[2] + 1];
                        processCode(LEADING_JAMO[jamoIndex[0]] * 21 * 28 + (jamoIndex[1] - 30) * 28 + nextTrailing + 44032,REPLACE_MODE, ic);

                        if (nextTrailing == 0) {
                            // 종성이 존재하지 않는 경우
                            jamoState[0] = composed;
                            jamoState[1] = 0;
                            jamoState[2] = 0;
                            jamoState[3] = 0;
                            jamoState[4] = 0;

                            jamoIndex[0] = composed;
                            jamoIndex[1] = 0;
                            jamoIndex[2] = 0;
                            processCode(composed + 0x3131,NEW_MODE, ic);
                            state = 1;
                        } else {
                            state = 5;
                        }
                    } else {
                        // 1. 앞의 모음과 이은 경우
                        if (jamoState[3]==0) {
                            int nextState = nextState(2, composed);
                            if (nextState>0) {
                                // := 이 경우에 만들어지는 글자의 종성은 0(종성 없음)이며, 이 자리에 뒤의 모음을 이어 만든다.
                                jamoState[3] = composed;
                                jamoIndex[1] = nextState;
                                processCode(LEADING_JAMO[jamoIndex[0]] * 21 * 28 + (jamoIndex[1] - 30) * 28 + 44032, REPLACE_MODE, ic);
                                state = 4;
                            }
                            // 이 경우에는 앞의 글자와 이어지지 않고, 새로운 글자를 만든다.
                            else {
                                // := 이 경우에 만들어지는 글자의 종성은 0(종성 없음)이며, 바로 뒤의 모음은 새로운 글자로 기록한다.
                                processCode(LEADING_JAMO[jamoIndex[0]] * 21 * 28 + (jamoIndex[1] - 30) * 28 + 44032,REPLACE_MODE, ic);
                                processCode(composed - 30 + 0x314F, NEW_MODE, ic);
                                jamoState[0] = 0;
                                jamoState[1] = 0;
                                jamoIndex[0] = 0;
                                jamoState[2] = composed;
                                jamoIndex[1] = composed;
                                state = 3;
                            }
                        }
                        // 이 경우에는 앞의 글자와 이어지지 않고, 새로운 글자를 만든다.
                        else {
                            // := 이 경우에 만들어지는 글자의 종성은 0(종성 없음)이며, 바로 뒤의 모음은 새로운 글자로 기록한다.
                            processCode(LEADING_JAMO[jamoIndex[0]] * 21 * 28 + (jamoIndex[1] - 30) * 28 + 44032,REPLACE_MODE, ic);
                            processCode(composed - 30 + 0x314F, NEW_MODE, ic);
                            jamoState[0] = 0;
                            jamoState[1] = 0;
                            jamoIndex[0] = 0;
                            jamoState[2] = composed;
                            jamoIndex[1] = composed;
                            jamoState[3] = 0;
                            state = 3;
                        }
                    }
                    break;

                case 5: // 종성까지 만들어진 상태
                    if (composed < 30) {
                        int nextState = nextState(4, composed);
                        if (nextState > 0) {
                            jamoState[5] = composed;
                            jamoIndex[2] = nextState;
                            // 이전 글자에 종성을 이어서 결합한다.
                            char nextTrailing = TRAILING_JAMO[jamoIndex[2] + 1];
                            processCode(LEADING_JAMO[jamoIndex[0]] * 21 * 28 + (jamoIndex[1] - 30) * 28 + nextTrailing + 44032, REPLACE_MODE, ic);
                            state = 6;
                        } else {
                            // 종성까지 붙은 글자를 확정하고, 새로운 글자를 만든다.
                            char nextTrailing = TRAILING_JAMO[jamoIndex[2] + 1];
                            processCode(LEADING_JAMO[jamoIndex[0]] * 21 * 28 + (jamoIndex[1] - 30) * 28 + nextTrailing + 44032,REPLACE_MODE, ic);

                            jamoState[0] = composed;
                            jamoState[1] = 0;
                            jamoState[2] = 0;
                            jamoState[3] = 0;
                            jamoState[4] = 0;

                            jamoIndex[0] = composed;
                            jamoIndex[1] = 0;
                            jamoIndex[2] = 0;
                            processCode(composed + 0x3131, NEW_MODE, ic);
                            state = 1;
                        }
                    } else {
                        // 종성을 뗀 글자를 확정하고, 그 종성을 새로운 글자의 초성으로 사용한다.
                        processCode(LEADING_JAMO[jamoIndex[0]] * 21 * 28 + (jamoIndex[1] - 30) * 28 + 44032,REPLACE_MODE, ic);

                        jamoState[0] = jamoState[4]; // 이전 종성을 초성으로 이어간다.
                        jamoState[1] = 0;
                        jamoState[2] = composed;
                        jamoState[3] = 0;
                        jamoState[4] = 0;

                        jamoIndex[0] = jamoState[0];
                        jamoIndex[1] = jamoState[2];
                        jamoIndex[2] = 0;
                        processCode(LEADING_JAMO[jamoIndex[0]] * 21 * 28 + (jamoIndex[1] - 30) * 28 + 44032,NEW_MODE, ic);
                        state = 4;
                    }
                    break;

                case 6:
                    if (composed < 30) {
                        // 겹받침까지 붙은 글자를 확정하고, 새로운 글자를 만든다.
                        char nextTrailing = TRAILING_JAMO[jamoIndex[2] + 1];
                        processCode(LEADING_JAMO[jamoIndex[0]] * 21 * 28 + (jamoIndex[1] - 30) * 28 + nextTrailing + 44032,REPLACE_MODE, ic);

                        jamoState[0] = composed;
                        jamoState[1] = 0;
                        jamoState[2] = 0;
                        jamoState[3] = 0;
                        jamoState[4] = 0;

                        jamoIndex[0] = composed;
                        jamoIndex[1] = 0;
                        jamoIndex[2] = 0;
                        processCode(composed + 0x3131, NEW_MODE, ic);
                        state = 1;
                    } else {
                        // 첫 번째 종성만 남긴 글자를 확정하고, 두 번째 종성을 새로운 글자의 초성으로 사용한다.
                        jamoIndex[2] = jamoState[4];
                        char nextTrailing = TRAILING_JAMO[jamoIndex[2] + 1];
                        processCode(LEADING_JAMO[jamoIndex[0]] * 21 * 28 + (jamoIndex[1] - 30) * 28 + nextTrailing + 44032,REPLACE_MODE, ic);

                        jamoState[0] = jamoState[5];
                        jamoState[1] = 0;
                        jamoState[2] = composed;
                        jamoState[3] = 0;
                        jamoState[4] = 0;
                        jamoState[5] = 0;

                        jamoIndex[0] = jamoState[0]; // 이전 종성을 초성으로 이어간다.
                        jamoIndex[1] = jamoState[2];
                        jamoIndex[2] = 0;
                        processCode(LEADING_JAMO[jamoIndex[0]] * 21 * 28 + (jamoIndex[1] - 30) * 28 + 44032,NEW_MODE, ic);
                        state = 4;
                    }
                    break;
            }
        } else {
            resetState();
            commitCharacter(primaryCode, ic);
        }
    }


    public void clearAll() {
        resetState();
        composing.setLength(0);
    }

    public void clearComposing() {
        composing.setLength(0);
    }

    public void resetState(){
        state = 0;
        jamoState[0] = 0;  // 초성 자음
        jamoState[1] = 0;  // 겹자음의 두 번째 자음
        jamoState[2] = 0;  // 중성 모음
        jamoState[3] = 0;  // 겹모음의 두 번째 모음
        jamoState[4] = 0;  // 종성 자음
        jamoState[5] = 0;  // 겹받침의 두 번째 자음
        jamoIndex[0] = 0;  // 조합된 초성
        jamoIndex[1] = 0;  // 조합된 중성
        jamoIndex[2] = 0;  // 조합된 종성
    }
}
