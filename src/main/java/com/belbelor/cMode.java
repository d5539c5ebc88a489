package com.belbelor;

/**
 * Wraps one character code for a record's sync state and tells which group it belongs to. Plain
 * states come in lower/upper pairs such as insert i/I, update u/U and delete d/D, and is_chg_cli
 * and is_chg_srv count lowercase forms as client changes and uppercase as server changes. Five
 * further families, DUP, PRP, TCH, HLD and BRK, each use a generic letter pair, an update letter
 * pair and an insert digit pair, with the client digit in 0 to 4 and the server digit in 5 to 9.
 * The mode_to_ methods move the current code into a family and keep its insert or update kind and
 * its side where the family has such a code.
 */
public class cMode extends SDK_util
{
  private static final int DEL = 3;
  private static final int DELZ = 4;
  private static final int ERR = 7;
  private static final int INS = 1;
  private static final int MSK = 5;
  private static final int SAME = 6;
  private static final int UPD = 2;

  /**
   * Starts at char 0, which no predicate matches.
   */
  private char _mode = 0;

  private static boolean is_mode(char m, char a) {
    return m == a;
  }

  private static boolean is_mode(char m, char a, char b) {
    return is_mode(m, a) || is_mode(m, b);
  }

  /**
   * Compares m against the four candidates a to d.
   */
  private static boolean is_mode(char m, char a, char b, char c, char d) {
    return is_mode(m, a, b) || is_mode(m, c, d);
  }

  private static boolean is_mode(char m, char a, char b, char c, char d, char e) {
    return is_mode(m, a, b, c, d) || is_mode(m, e);
  }

  public boolean is_mode(char[] m){
    return is_mode(_mode, m);
  }

  /**
   * Linear scan; an empty array gives false.
   */
  public static boolean is_mode(char md, char[] arr){
    for (int i = 0; i < Len(arr); i++)
      if (is_mode(md, arr[i]))
        return true;
    return false;
  }

  public boolean is_mode(char m){
    return _mode == m;
  }

  public void set_mode(char m){
    _mode = m;
  }

  public char mode()
  {
    return _mode;
  }

  //

  private static boolean is_mode_e(char m) {
    return is_mode(m,'e','E');
  }

  private static boolean is_mode_ei(char m) {
    return is_mode(m,'w','W');
  }

  private static boolean is_mode_eu(char m) {
    return is_mode(m,'0','5');
  }

  public boolean is_DUP()
  {
    return is_DUP(_mode);
  }

  private static boolean is_DUP(char m)
  {
    // Example: 'e', 'W' and '5' are duplicates, 'i' is not.
    return is_mode_e(m)||is_mode_ei(m)||is_mode_eu(m);
  }



  private static boolean is_mode_p(char m) {
    return is_mode(m,'p','P');
  }

  private static boolean is_mode_pi(char m) {
    return is_mode(m,'y','Y');
  }

  private static boolean is_mode_pu(char m) {
    return is_mode(m,'1','6');
  }

  public static boolean is_PRP(char m) {
    return is_mode_p(m)||is_mode_pi(m)||is_mode_pu(m);
  }



  private static boolean is_mode_t(char m) {
    return is_mode(m,'t','T');
  }

  private static boolean is_mode_ti(char m) {
    return is_mode(m,'v','V');
  }

  private static boolean is_mode_tu(char m) {
    return is_mode(m,'2','7');
  }

  public boolean is_TCH()
  {
    return is_TCH(_mode);
  }

  public static boolean is_TCH(char m)
  {
    return is_mode_t(m)||is_mode_ti(m)||is_mode_tu(m);
  }



  private static boolean is_mode_h(char m) {
    return is_mode(m,'h','H');
  }

  private static boolean is_mode_hi(char m) {
    return is_mode(m,'g','G');
  }

  private static boolean is_mode_hu(char m) {
    return is_mode(m,'3','8');
  }

  public static boolean is_HLD(char m) {
    return is_mode_h(m)||is_mode_hi(m)||is_mode_hu(m);
  }



  private static boolean is_mode_b(char m) {
    return is_mode(m,'b','B');
  }

  private static boolean is_mode_bi(char m) {
    return is_mode(m,'s','S');
  }

  private static boolean is_mode_bu(char m) {
    return is_mode(m,'4','9');
  }

  public static boolean is_BRK(char m) {
    return is_mode_b(m)||is_mode_bi(m)||is_mode_bu(m);
  }



  /**
   * 'X' also satisfies is_same and 'Z' also satisfies is_delZ, so these checks overlap.
   */
  public boolean is_ZX(){ return is_mode(_mode, 'Z','X'); }




  public boolean is_same(){ return is_(SAME); }

  public boolean is_delZ(){ return is_(DELZ); }

  private static boolean is_delZ(char m){ return is_(DELZ,m); }

  public boolean is_del(){ return is_del(_mode); }

  public static boolean is_del(char m){
    // Deletes are z/Z, d/D and k/K.
    return is_delZ(m) || is_(DEL,m) || is_mode(m,'k','K');
  }

  public boolean is_del_e(){ return is_del_e(_mode); }

  private static boolean is_del_e(char m){ return is_del(m) || is_DUP(m); }

  public boolean is_ins(){ return is_(INS); }

  private static boolean is_ins(char m){ return is_(INS,m); }

  private static boolean is_upd(char m){ return is_(UPD,m); }

  public boolean is_changed(){ return is_changed(_mode); }

  /**
   * Only lowercase 'b' counts here, so 'B' is a break but not a change.
   */
  private static boolean is_changed(char m){ return is_ins(m) || is_upd(m) || is_mode(m,'b'); }

  public static boolean is_error(char m){ return is_(ERR,m); }

  private boolean is_(int n){ return is_(n, _mode); }

  public boolean is_masked(){ return is_(MSK); }

  private static boolean is_(int n, char m)
  {
    switch (n)
    {
      case INS: return is_mode(m,'i','I');
      case UPD: return is_mode(m,'u','U');
      case DEL: return is_mode(m,'d','D');
      case DELZ: return is_mode(m,'z','Z');
      case MSK: return is_mode(m,'m','M');
      case ERR: return is_mode(m,'f','F');
      // SAME accepts 'R' and 'X' rather than a case pair.
      case SAME: return is_mode(m,'R','X');
      default: return false;
    }
  }

  /**
   * Digits 0 to 4 are the client insert codes of DUP, PRP, TCH, HLD and BRK, in that order.
   */
  private static boolean is_dup_cli_i(char m){ return is_mode(m, '0', '1','2','3','4' ); }

  /**
   * w, y, v, g and s are the client update codes of the same five families, in the same order.
   */
  private static boolean is_dup_cli_u(char m){ return is_mode(m, 'w', 'y','v','g','s' ); }

  private static boolean is_dup_srv_i(char m){ return is_mode(m, '5', '6','7','8','9' ); }

  private static boolean is_dup_srv_u(char m){ return is_mode(m, 'W', 'Y','V','G','S' ); }

  public static boolean is_chg_cli(char m)
  {
    // 'c' and 'f' also count on the client side, and their uppercase forms on the server side.
    return is_mode(m,'i','u','c','f') || is_dup_cli_i(m) || is_dup_cli_u(m);
  }

  public static boolean is_chg_srv(char m)
  {
    return is_mode(m,'I','U','C','F') || is_dup_srv_i(m) || is_dup_srv_u(m);
  }



  public void mode_to_DUP()
  {
    // Inserts, including touch inserts '2' and '7', become '0' or '5' by side, and updates become
    // 'w' or 'W'; anything else becomes the generic 'e', e.g. 'd' gives 'e'.
    switch (_mode)
    {
      case 'i':
      case '0':
      case '2':
        _mode = '0';
        break;
      case 'I':
      case '7':
      case '5':
        _mode = '5';
        break;
      case 'u':
      case 'v':
      case 'w':
        _mode = 'w';
        break;
      case 'U':
      case 'V':
      case 'W':
        _mode = 'W';
        break;
      default:
        _mode = 'e';
        break;
    }
  }

  public boolean mode_to_TCH()
  { // returns false for duplicates

    // A duplicate keeps its code and the caller gets false; otherwise the mode always changes and
    // true is returned.
    if (is_DUP()) return false;

    switch (_mode)
    {
    case 'i':
    case '2':
      _mode = '2';
      break;
    case 'I':
    case '7':
      _mode = '7';
      break;
    case 'u':
    case 'v':
      _mode = 'v';
      break;
    case 'U':
    case 'V':
      _mode = 'V';
      break;
    default:
      _mode = 't';
      break;
    }
    return true;
  }

  public void mode_to_PRP()
  {
    // Inserts and updates from DUP and TCH become prepared variants, e.g. '2' becomes '1' and 'w'
    // becomes 'y'; any other code becomes 'p'.
    switch (_mode)
    {
      case 'i':
      case '0':
      case '1':
      case '2':
        _mode = '1';
        break;
      case 'I':
      case '7':
      case '5':
      case '6':
        _mode = '6';
        break;
      case 'u':
      case 'v':
      case 'w':
      case 'y':
        _mode = 'y';
        break;
      case 'U':
      case 'V':
      case 'W':
      case 'Y':
        _mode = 'Y';
        break;
      default:
        _mode = 'p';
      break;
    }
  }

  public void mode_to_HLD()
  {
    // Only client touch codes move: 't' to 'h', 'v' to 'g' and '2' to '3'; every other code,
    // including 'T', 'V' and '7', stays as it is.
    switch (_mode)
    {
      case 't':
        _mode = 'h';
        break;
      case 'v':
        _mode = 'g';
        break;
      case '2':
        _mode = '3';
        break;
      default:
      break;
    }
  }

  public void mode_to_BRK()
  {
    // Plain inserts and updates take the break form for their side; any other code, including
    // touch or duplicate codes, becomes 'b'.
    switch (_mode)
    {
      case 'i':
      case '4':
        _mode = '4';
      break;
      case 'I':
      case '9':
        _mode = '9';
      break;
      case 'u':
      case 's':
        _mode = 's';
      break;
      case 'S':
      case 'U':
        _mode = 'S';
      break;
      default:
        _mode = 'b';
      break;
    }
  }

}
