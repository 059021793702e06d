/*
 * Checks many string steps with Steps.check. Each entry gives a step, its parameter, one input row
 * with tab-separated fields, and the expected tab-joined output. The entries are grouped as
 * editing, picking parts, replacing and splitting into several outputs. Splitting also takes small
 * reference files written to the temporary folder. Parameters use odd tokens such as char(n),
 * pip_sign, sps_sign and com_sign as they stand.
 */
package cascading.solusi247.transform.string;

import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Steps;
import cascading.solusi247.transform.field.GetFieldValue;
import cascading.solusi247.transform.field.RegexSpliterWithEnclosed;
import cascading.solusi247.transform.field.RegexSplitter;
import cascading.solusi247.transform.field.SelectValues;
import cascading.solusi247.transform.field.SelectValues2;
import cascading.solusi247.Flows;
import custom.transform.GetValue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StringTransformsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final HGridLabel L = new HGridLabel("step");

	@Test
	public void editing() throws Exception {
		// CharsAt "0,2,4" takes zero-based positions from "abcdef", giving "ace". InsertText "1,X"
		// puts X before index 1. LPad and RPad fill to width 6 with the given character. Soundex
		// of "Robert" is "R163".
		Steps.check(tmp.getRoot(), new Object[][] {
			{ new Concat(L), "-", "a\tb\tc", "a-b-c" },
			{ new AddPrefix(L), "<", "ab", "<ab" },
			{ new AddPostfix(L), ">", "ab", "ab>" },
			{ new AddPrefixPostfix(L), "<,>", "ab", "<ab>" },
			{ new LPad(L), "6,0", "123", "000123" },
			{ new RPad(L), "6,*", "ab", "ab****" },
			{ new InsertText(L), "1,X", "abc", "aXbc" },
			{ new CharsAt(L), "0,2,4", "abcdef", "ace" },
			{ new ReplaceChars(L), "*,3", "Soloso", "So****" },
			{ new ReplaceChars(L), "*,3,%,5,1", "Soloso", "So**%*" },
			{ new Upper(L), "", "ab", "AB" },
			{ new Lower(L), "", "AB", "ab" },
			{ new Trim(L), "", " ab ", "ab" },
			{ new Length(L), "", "abc", "3" },
			{ new Soundex(L), "", "Robert", "R163" },
			{ new ToCharSet(L), "US-ASCII", "abc", "abc" },
		});
	}

	@Test
	public void picking() throws Exception {
		// Substring "[1],3" reads its start from input field 1 (value 2), so it takes 3 characters
		// from index 2: "cde". Head, Tail and Mid count '|'-separated parts. HeadMidTail keeps an
		// empty tail. GetValueByKey and GetTagValue find "b" in "ab=1 b=2" without matching inside
		// "ab". The key list "acom_signc" returns two values, 1 and 3.
		Steps.check(tmp.getRoot(), new Object[][] {
			{ new Substring(L), "[1],3", "abcdef\t2", "cde" },
			{ new Substring(L), "2,3", "abcdef", "cde" },
			{ new Head(L), "\\|,2", "a|b|c|d", "a|b" },
			{ new Tail(L), "\\|,1", "a|b|c|d", "b|c|d" },
			{ new Mid(L), "\\|,1,3", "a|b|c|d", "b|c" },
			{ new HeadMidTail(L), "\\|,1,3", "a|b|c|d", "a\tb|c\td" },
			{ new HeadMidTail(L), "\\|,1,3", "a|b|c|", "a\tb|c\t" },
			{ new FixedLengths(L), "0-3,5", "abcdefgh", "abc\tfgh" },
			{ new GetText(L), "0,[,]", "key=[abc];", "abc" },
			{ new GetText(L), "0,=,", "key=abc", "abc" },
			{ new GetTextPattern(L), "[0-9]+", "a1b22", "1,22" },
			{ new StringLocation(L), "ab,0,2", "abab", "2" },
			{ new GetValueByKey(L), "b,=,sps_sign", "a=1 b=2 c=3", "2" },
			{ new GetValueByKey(L), "b,=,sps_sign", "ab=1 b=2", "2" },
			{ new GetTagValue(L), "b,=,sps_sign", "ab=1 b=2", "2" },
			{ new GetTagValue(L), "acom_signc,=,pip_sign", "a=1|b=2|c=3", "1\t3" },
			{ new GetValue(L), "str1#;#;", "a str1;xyz;b", "xyz" },
			{ new GetValue(L), "str1#;#;", "str1;xyz;b", "xyz" },
		});
	}

	@Test
	public void replacing() throws Exception {
		// For "banana", "a#b#3" replaces only the a's from index 3 on, giving "banbnb".
		// ReplaceText160909 with "-2" changes only the last a. A lone pattern or char(n) with no
		// replacement deletes the matches: "char(97)" turns "banana" into "bnn".
		Steps.check(tmp.getRoot(), new Object[][] {
			{ new ReplaceText(L), "a#b", "banana", "bbnbnb" },
			{ new ReplaceText(L), "a#b#3", "banana", "banbnb" },
			{ new ReplaceText(L), "char(97)#char(111)#0#2", "banana", "bonana" },
			{ new ReplaceText(L), "a#b#3#1", "banana", "banana" },
			{ new ReplaceText160909(L), "a#b#3#1", "banana", "banana" },
			{ new ReplaceTextV1(L), "an#AN", "banana", "bANANa" },
			{ new ReplaceTextMatchPattern(L), "[0-9]+#1#x", "a1b21", "axb2x" },
			{ new ReplaceTextMatchPattern(L), "[0-9]+", "a1b21", "ab" },
			{ new ReplaceText160909(L), "a#b#-2", "banana", "bananb" },
			{ new ReplaceText160909(L), "char(97)", "banana", "bnn" },
			{ new ReplaceText(L), "char(97)", "banana", "bnn" },
		});
	}

	@Test
	public void splittingIntoSeveralOutputs() throws Exception {
		// The three files feed the SelectValues entries; the last entry joins two of them with
		// com_sign.
		String data = Flows.write(tmp.getRoot(), "ref.txt", "1|kept").getPath();
		String dict = Flows.write(tmp.getRoot(), "dict.txt", "1;x").getPath();
		String semi = Flows.write(tmp.getRoot(), "ref2.txt", "1;kept").getPath();
		// StringSplitter ":" keeps empty parts, so "a::b:" gives four values. Spaces around "
		// char(59) " do not change the split. The framed splitters keep a separator that sits
		// inside quotes or brackets. GetFieldValue "1,3#;" picks zero-based fields 1 and 3 of
		// "a;b;c;d", which are b and d.
		Steps.check(tmp.getRoot(), new Object[][] {
			{ new RegexSplitter(L), ",", "a,b,c", "a\tb\tc" },
			{ new RegexSplitter(L), ",,true", "a", "a\t" },
			{ new StringSplitter(L), ":", "a::b:", "a\t\tb\t" },
			{ new StringSplitter(L), ":#true", "a:b:c:d", "a\tb\tc" },
			{ new StringSplitter(L), "char(59)", "a;b", "a\tb" },
			{ new StringSplitter(L), " char(59) ", "a;b", "a\tb" },
			{ new StringSplitterWithFrame(L), ":#\"", "\"a:b\":c", "a:b\tc" },
			{ new StringSplitterWithFrame2(L), "char(59)#[#]", "[a;b];c", "a;b\tc" },
			{ new GetFieldValue(L), "1,3#;", "a;b;c;d", "b\td" },
			{ new GetFieldValue(L), "#char(124)", "a||c", "a\t\tc" },
			{ new RegexSpliterWithEnclosed(L), "", "a,'b,c',d", "a\t'b,c'\td" },
			{ new SplitCounter(L), "|", "a|b|c", "3" },
			{ new SelectValues(L), "4,\\|,1-2," + data + ",|", "a|b|c|d", "a|b|d" },
			{ new SelectValues2(L), "4,\\|,1-2," + data + ",|", "a|b|c|d", "a|b|d" },
			{ new SelectValues2(L), "4,\\|,1-2," + dict + "com_sign" + semi + ",;", "a|b|c|d", "a|b|d" },
		});
	}
}
