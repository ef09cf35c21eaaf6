package stubs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the external constrained pattern miner PATTERNIST.exe (run by stubs/PATTERNIST.exe).
 * Usage: input DATASET output RESULT attributes ATT sigma N [CODE [args]]...
 * A level-wise search writes every itemset whose support (transactions holding all its items) is at
 * least N and that meets every constraint, one a line: the item ids, then the support in brackets.
 */
public class Patternist {

	public static void main(String[] args) throws Exception {
		String input = null, output = null, attributes = null;
		int sigma = 1;
		StringBuilder rest = new StringBuilder();
		for (int a = 0; a < args.length; a++) {
			if (args[a].equals("input")) input = args[++a];
			else if (args[a].equals("output")) output = args[++a];
			else if (args[a].equals("attributes")) attributes = args[++a];
			else if (args[a].equals("sigma")) sigma = Integer.parseInt(args[++a]);
			else rest.append(args[a]).append(' ');
		}
		List<TreeSet<Integer>> transactions = new ArrayList<>();
		for (String line : lines(input)) {
			TreeSet<Integer> t = new TreeSet<>();
			for (String id : line.trim().split(" +"))
				if (!id.isEmpty()) t.add(Integer.valueOf(id));
			transactions.add(t);
		}
		List<String[]> att = new ArrayList<>();
		for (String line : lines(attributes))
			att.add(line.trim().split(" +"));
		List<Object[]> constraints = new ArrayList<>();
		// A code and its arguments in brackets; the next code may follow the "]" with no space.
		Matcher m = Pattern.compile("([A-Z_]+)\\s*\\[([^\\]]*)\\]").matcher(rest);
		while (m.find())
			constraints.add(new Object[] {m.group(1), m.group(2).split(",")});

		try (PrintWriter out = new PrintWriter(output)) {
			// Level k: the frequent itemsets of size k, joined into candidates of size k+1.
			Map<String, TreeSet<Integer>> level = new TreeMap<>();
			for (TreeSet<Integer> t : transactions)
				for (Integer i : t)
					level.put(String.valueOf(i), new TreeSet<>(List.of(i)));
			while (!level.isEmpty()) {
				List<TreeSet<Integer>> frequent = new ArrayList<>();
				for (TreeSet<Integer> set : level.values()) {
					int support = 0;
					for (TreeSet<Integer> t : transactions)
						if (t.containsAll(set)) support++;
					if (support < sigma) continue;
					frequent.add(set);
					if (meets(set, constraints, att)) {
						StringBuilder line = new StringBuilder();
						for (Integer i : set) line.append(i).append(' ');
						out.println(line + "(" + support + ")");
					}
				}
				level = new TreeMap<>();
				for (int a = 0; a < frequent.size(); a++)
					for (int b = a + 1; b < frequent.size(); b++) {
						TreeSet<Integer> join = new TreeSet<>(frequent.get(a));
						join.addAll(frequent.get(b));
						if (join.size() == frequent.get(a).size() + 1)
							level.put(join.toString(), join);
					}
			}
		}
	}

	static List<String> lines(String file) throws Exception {
		List<String> l = new ArrayList<>();
		if (file == null) return l;
		try (BufferedReader r = new BufferedReader(new FileReader(file))) {
			for (String s = r.readLine(); s != null; s = r.readLine())
				if (!s.trim().isEmpty()) l.add(s);
		}
		return l;
	}

	static boolean meets(TreeSet<Integer> set, List<Object[]> constraints, List<String[]> att) {
		for (Object[] c : constraints) {
			String code = (String) c[0];
			String[] arg = (String[]) c[1];
			boolean ge = code.endsWith("_GE");
			if (code.startsWith("LENGHT_")) {
				int n = Integer.parseInt(arg[0].trim());
				if (ge ? set.size() < n : set.size() > n) return false;
			} else if (code.endsWith("SUBSET_OF") || code.endsWith("SUPERSET_OF")) {
				boolean attribute = code.startsWith("ATTRIBUTE_");
				TreeSet<String> given = new TreeSet<>();
				for (int a = attribute ? 1 : 0; a < arg.length; a++)
					if (!arg[a].trim().isEmpty()) given.add(arg[a].trim());
				TreeSet<String> have = new TreeSet<>();
				for (Integer i : set)
					have.add(attribute ? value(att, Integer.parseInt(arg[0].trim()), i) : String.valueOf(i));
				if (code.endsWith("SUBSET_OF") ? !given.containsAll(have) : !have.containsAll(given))
					return false;
			} else {
				int index = Integer.parseInt(arg[0].trim());
				float bound = Float.parseFloat(arg[1].trim());
				float v = aggregate(code.substring(0, code.indexOf('_')), set, att, index);
				if (ge ? v < bound : v > bound) return false;
			}
		}
		return true;
	}

	static String value(List<String[]> att, int index, int item) {
		if (index < 0 || index >= att.size() || item < 0 || item >= att.get(index).length) return "";
		return att.get(index)[item];
	}

	/**
	 * sum, avg, min, max, range, population variance or standard deviation of the items' values.
	 */
	static float aggregate(String op, TreeSet<Integer> set, List<String[]> att, int index) {
		float sum = 0, squares = 0, min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		for (Integer i : set) {
			float v = Float.parseFloat(value(att, index, i));
			sum += v;
			squares += v * v;
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		float n = set.size(), mean = sum / n, var = squares / n - mean * mean;
		switch (op) {
			case "SUM": return sum;
			case "AVG": return mean;
			case "MIN": return min;
			case "MAX": return max;
			case "RANGE": return max - min;
			case "VAR": return var;
			default: return (float) Math.sqrt(var);
		}
	}
}
