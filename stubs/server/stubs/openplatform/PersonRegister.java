package stubs.openplatform;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the open platform server: its register of people (name, ID number, photo),
 * read from a csv file with the header {@code name,certNo,photo}; photos lie next to the csv.
 */
final class PersonRegister {

    static final class Person {
        final String name;
        final String certNo;
        final double[] photo;

        Person(String name, String certNo, double[] photo) {
            this.name = name;
            this.certNo = certNo;
            this.photo = photo;
        }
    }

    private final Map<String, Person> byCertNo = new HashMap<>();

    PersonRegister(Path csv) throws IOException {
        List<String> lines = Files.readAllLines(csv, StandardCharsets.UTF_8);
        Path dir = csv.toAbsolutePath().getParent();
        for (String line : lines.subList(1, lines.size())) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] cols = line.split(",");
            if (cols.length != 3) {
                throw new IOException("bad register line: " + line);
            }
            String certNo = cols[1].trim();
            double[] photo = FaceSignature.fromFile(dir.resolve(cols[2].trim()));
            byCertNo.put(certNo, new Person(cols[0].trim(), certNo, photo));
        }
    }

    /** The person with this ID number, or null. */
    Person find(String certNo) {
        return certNo == null ? null : byCertNo.get(certNo);
    }
}
