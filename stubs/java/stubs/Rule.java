package stubs;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Stand-in for the external rules tool RULE.exe (run by stubs/RULE.exe). Usage: RESULT MINCONF RULES.
 * For every pattern of the result and every non-empty proper subset of it that the result also holds,
 * writes the rule body => rest whose confidence (support of the pattern / support of the body) reaches
 * the minimum, one a line: "1 2 => 3 (40, 0.8)".
 */
public class Rule {

	public static void main(String[] args) throws Exception {
		double minConf = Double.parseDouble(args[1]);
		Map<TreeSet<Integer>, Integer> support = new HashMap<>();
		List<TreeSet<Integer>> patterns = new ArrayList<>();
		for (String line : Patternist.lines(args[0])) {
			TreeSet<Integer> set = new TreeSet<>();
			for (String id : line.substring(0, line.indexOf('(')).trim().split(" +"))
				set.add(Integer.valueOf(id));
			support.put(set, Integer.valueOf(line.substring(line.indexOf('(') + 1, line.indexOf(')')).trim()));
			patterns.add(set);
		}
		try (PrintWriter out = new PrintWriter(args[2])) {
			for (TreeSet<Integer> p : patterns) {
				List<Integer> items = new ArrayList<>(p);
				// Each mask of the pattern's items but the empty and the full one is a body.
				for (int mask = 1; mask < (1 << items.size()) - 1; mask++) {
					TreeSet<Integer> body = new TreeSet<>();
					for (int b = 0; b < items.size(); b++)
						if ((mask & (1 << b)) != 0) body.add(items.get(b));
					if (!support.containsKey(body)) continue;
					double conf = (double) support.get(p) / support.get(body);
					if (conf < minConf) continue;
					StringBuilder line = new StringBuilder();
					for (Integer i : body) line.append(i).append(' ');
					line.append("=>");
					for (Integer i : items)
						if (!body.contains(i)) line.append(' ').append(i);
					out.println(line + " (" + support.get(p) + ", " + conf + ")");
				}
			}
		}
	}
}
