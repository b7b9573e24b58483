/*
 * The constructor takes the vocabulary, the word-index lists of the entity and pair contexts, and
 * the pair ends. initializeAlgorithmParameters must run before runNubbi, which builds or continues
 * the count tables that every other method reads. Each word's assignment lives in entityZ or pairZ
 * and is mirrored in the count arrays by countEntity and countPair, which must see a word removed
 * before it is resampled and added back after. Pair words assigned to an entity's topics are also
 * counted in that entity's tables, so pair contexts shape the entity topics.
 * convertNubbiRunToNetworksXML and writeReturnValues then read the counts out as two networks and
 * three CSV files.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.script.MetaNetwork;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SplittableRandom;
import org.apache.log4j.Logger;

/**
 * A collapsed Gibbs sampler for entity topics and pair topics over the contexts of NubbiText. Each entity
 * has proportions over the entity topics and each pair over the pair topics (Dirichlet alpha); topics are
 * distributions over words (Dirichlet eta). A word of a pair context comes from the topics of the first
 * entity, of the second entity or of the pair, chosen with proportions drawn from Dirichlet xi. The sampler
 * keeps its state between runs; its seed is fixed, so a run can be repeated.
 */
public class NubbiAlgorithm {
    private static final Logger logger = Logger.getLogger(NubbiAlgorithm.class);
    private final List<String> vocabulary;
    /**
     * One array of vocabulary indexes per entity context; an entity's position here is the index
     * that pairs refer to.
     */
    private final List<int[]> entityDocs;
    /**
     * Each entry holds the two entity indexes of the pair's ends and, at [2], the weight of their
     * link in the pair network.
     */
    private final List<int[]> pairs;
    /**
     * Word indexes of each pair context, aligned with pairs.
     */
    private final List<int[]> pairDocs;
    /**
     * A fixed seed gives the same draws for the same input and the same order of calls.
     */
    private final SplittableRandom random = new SplittableRandom(20090601L);
    private int indivTopics;
    private int pairTopics;
    private double alpha;
    private double eta;
    private double[] xi;
    /**
     * -1 keeps every word with a count; each network conversion call replaces this value.
     */
    private int maxWordsPerTopic = 10;
    /** The entity names, as the network step last got them. */
    private List<String> entities = new ArrayList<String>();
    /**
     * Sweeps run since the last initialization; written to parameters.csv.
     */
    private int iterations;
    /** Topic of each word of the entity contexts. */
    private int[][] entityZ;
    /** Choice of each word of the pair contexts: topic k of entity 1 (k), of entity 2 (K + k) or pair topic j (2K + j). */
    private int[][] pairZ;
    /**
     * Words per entity and entity topic, including pair words assigned to that entity's topics;
     * entityTotal holds each row's sum.
     */
    private int[][] entityTopic;
    private int[] entityTotal;
    /**
     * Words per entity topic and vocabulary word, from entity and pair contexts alike;
     * entityTopicTotal holds each row's sum.
     */
    private int[][] entityTopicWord;
    private int[] entityTopicTotal;
    /**
     * Words per pair and pair topic; pairTotal holds each row's sum.
     */
    private int[][] pairTopic;
    private int[] pairTotal;
    /**
     * How many words of each pair came from entity 1, from entity 2 and from the pair topics.
     */
    private int[][] pairSource;
    /**
     * Words per pair topic and vocabulary word; pairTopicTotal holds each row's sum.
     */
    private int[][] pairTopicWord;
    private int[] pairTopicTotal;

    /** Takes the models NubbiText.DumpTextToLDAVariant returns. */
    @SuppressWarnings("unchecked")
    public NubbiAlgorithm(java.util.ArrayList models) {
        // The casts are unchecked, so a list with the wrong element type fails only where its
        // elements are used. The lists are held as given.
        vocabulary = (List<String>) models.get(0);
        entityDocs = (List<int[]>) models.get(1);
        pairs = (List<int[]>) models.get(2);
        pairDocs = (List<int[]>) models.get(3);
    }

    /** Sets the topic counts and the priors; a prior of 0 acts as 1e-6. */
    public void initializeAlgorithmParameters(Integer indivTopics, Integer pairTopics, Double alpha, Double eta, ArrayList<Double> xi) {
        this.indivTopics = indivTopics;
        this.pairTopics = pairTopics;
        // Zero or negative priors become 1e-6. This keeps every weight positive and keeps phi from
        // dividing zero by zero for an empty topic.
        this.alpha = Math.max(alpha, 1e-6);
        this.eta = Math.max(eta, 1e-6);
        this.xi = new double[3];
        // xi needs at least three values, for entity 1, entity 2 and the pair topics; any further
        // values are ignored.
        for (int i = 0; i < 3; i++) {
            this.xi[i] = Math.max(xi.get(i), 1e-6);
        }
    }

    /** Runs sweeps Gibbs sweeps; when initialize is set, first assigns every word a random topic. */
    public void runNubbi(boolean initialize, int sweeps) {
        int k = indivTopics;
        int w = vocabulary.size();
        // State is also built when no sweep has run yet, so the first call samples even with
        // initialize false. Initializing again discards all counts and sets iterations back to 0.
        if (initialize || entityZ == null) {
            iterations = 0;
            entityTopic = new int[entityDocs.size()][k];
            entityTotal = new int[entityDocs.size()];
            entityTopicWord = new int[k][w];
            entityTopicTotal = new int[k];
            pairTopic = new int[pairs.size()][pairTopics];
            pairTotal = new int[pairs.size()];
            pairSource = new int[pairs.size()][3];
            pairTopicWord = new int[pairTopics][w];
            pairTopicTotal = new int[pairTopics];
            entityZ = new int[entityDocs.size()][];
            for (int e = 0; e < entityZ.length; e++) {
                entityZ[e] = new int[entityDocs.get(e).length];
                for (int i = 0; i < entityZ[e].length; i++) {
                    // nextInt(k) needs k above 0, so the topic counts must be set before the first
                    // call.
                    entityZ[e][i] = random.nextInt(k);
                    countEntity(e, entityZ[e][i], entityDocs.get(e)[i], 1);
                }
            }
            pairZ = new int[pairs.size()][];
            for (int p = 0; p < pairZ.length; p++) {
                pairZ[p] = new int[pairDocs.get(p).length];
                for (int i = 0; i < pairZ[p].length; i++) {
                    // Choices cover 2K + J values. With K = 3 and J = 2, choices 0 to 2 are entity
                    // 1's topics, 3 to 5 are entity 2's, and 6 and 7 are the pair topics.
                    pairZ[p][i] = random.nextInt(2 * k + pairTopics);
                    countPair(p, pairZ[p][i], pairDocs.get(p)[i], 1);
                }
            }
        }
        // Sized for the largest draw; the entity pass uses only its first k entries.
        double[] weights = new double[2 * k + pairTopics];
        for (int sweep = 0; sweep < sweeps; sweep++) {
            for (int e = 0; e < entityZ.length; e++) {
                for (int i = 0; i < entityZ[e].length; i++) {
                    int word = entityDocs.get(e)[i];
                    // The word's own assignment is removed before its weights are computed so it
                    // does not count toward itself. It is added back under the newly drawn topic.
                    countEntity(e, entityZ[e][i], word, -1);
                    for (int t = 0; t < k; t++) {
                        // The entity's denominator is the same for every topic and draw normalizes
                        // the weights, so it is left out here.
                        weights[t] = (entityTopic[e][t] + alpha) * phi(entityTopicWord, entityTopicTotal, t, word);
                    }
                    entityZ[e][i] = draw(weights, k);
                    countEntity(e, entityZ[e][i], word, 1);
                }
            }
            // Pair words run after all entity words in a sweep, so they see this sweep's entity
            // counts.
            for (int p = 0; p < pairZ.length; p++) {
                int[] ends = pairs.get(p);
                for (int i = 0; i < pairZ[p].length; i++) {
                    int word = pairDocs.get(p)[i];
                    countPair(p, pairZ[p][i], word, -1);
                    for (int s = 0; s < 2; s++) {
                        int e = ends[s];
                        for (int t = 0; t < k; t++) {
                            // The weight for topic t of end s is the end's share of the pair's
                            // words, times the topic's share in that entity, times the word's
                            // probability in the topic. The topic share is normalized here because
                            // three sources with different totals are compared.
                            weights[s * k + t] = (pairSource[p][s] + xi[s]) * (entityTopic[e][t] + alpha) / (entityTotal[e] + k * alpha)
                                    * phi(entityTopicWord, entityTopicTotal, t, word);
                        }
                    }
                    for (int t = 0; t < pairTopics; t++) {
                        // Pair topics use alpha as the pair's prior and xi[2] for the pair source.
                        weights[2 * k + t] = (pairSource[p][2] + xi[2]) * (pairTopic[p][t] + alpha) / (pairTotal[p] + pairTopics * alpha)
                                * phi(pairTopicWord, pairTopicTotal, t, word);
                    }
                    pairZ[p][i] = draw(weights, weights.length);
                    countPair(p, pairZ[p][i], word, 1);
                }
            }
            iterations++;
        }
    }

    /**
     * Gives the smoothed probability of a word in a topic. With eta 0.1 and 1000 words, a count of
     * 4 in a topic of 50 gives 4.1 / 150, about 0.027.
     */
    private double phi(int[][] topicWord, int[] topicTotal, int topic, int word) {
        return (topicWord[topic][word] + eta) / (topicTotal[topic] + vocabulary.size() * eta);
    }

    /** An index below n drawn in proportion to weights. */
    private int draw(double[] weights, int n) {
        // Only the first n weights are summed, so one longer array can serve both passes.
        double total = 0;
        for (int i = 0; i < n; i++) {
            total += weights[i];
        }
        double u = random.nextDouble() * total;
        // Subtracts each weight until u drops below zero. With weights 1 and 3 and u = 2.5 no
        // index hits, and the last index is returned, which also absorbs rounding left at the end.
        for (int i = 0; i < n - 1; i++) {
            u -= weights[i];
            if (u < 0) {
                return i;
            }
        }
        return n - 1;
    }

    /**
     * Keeps the four entity tables in step for one word. delta is +1 to add and -1 to remove, and
     * each remove must match an earlier add or counts go negative.
     */
    private void countEntity(int entity, int topic, int word, int delta) {
        entityTopic[entity][topic] += delta;
        entityTotal[entity] += delta;
        entityTopicWord[topic][word] += delta;
        entityTopicTotal[topic] += delta;
    }

    private void countPair(int pair, int choice, int word, int delta) {
        // Decodes the choice. With K = 2 and 5 pair topics, choice 3 is topic index 1 of entity 2.
        // Choice 8 gives 8 / 2 = 4, capped to source 2 as pair topic index 4; the cap matters when
        // there are more pair topics than entity topics.
        int source = Math.min(2, choice / indivTopics);
        pairSource[pair][source] += delta;
        if (source < 2) {
            // An entity choice is counted in that end's entity tables, so the entity topics also
            // learn from pair contexts.
            countEntity(pairs.get(pair)[source], choice - source * indivTopics, word, delta);
        } else {
            int topic = choice - 2 * indivTopics;
            pairTopic[pair][topic] += delta;
            pairTotal[pair] += delta;
            pairTopicWord[topic][word] += delta;
            pairTopicTotal[topic] += delta;
        }
    }

    /**
     * Writes netPrefix/entityTopics.xml (entity x topic links weighted by the entity's words in the topic,
     * topic x word links to the topic's top words) and netPrefix/pairTopics.xml (entity x entity links
     * weighted by the number of pair contexts, pair x topic links, topic x word links). Node classes come
     * from the entity list; an entity without one is of class "agent".
     */
    public void convertNubbiRunToNetworksXML(String netPrefix, ArrayList<String> entities, String entityListPath, Integer maxWordsPerTopic) {
        // Both values are kept, so a later writeReturnValues uses the same word limit and entity
        // names.
        this.maxWordsPerTopic = maxWordsPerTopic;
        this.entities = entities;
        Map<String, String> classes = new HashMap<String, String>();
        try {
            // Reads every row and maps each concept, or the term when the concept is empty, to the
            // class of its first row that has one. A failed read is only logged, which leaves
            // every entity as agent.
            for (String[] row : MasterThesaurus.read(entityListPath)) {
                String entity = MasterThesaurus.cell(row, 1).isEmpty() ? MasterThesaurus.cell(row, 0) : MasterThesaurus.cell(row, 1);
                if (!MasterThesaurus.cell(row, 2).isEmpty()) {
                    classes.putIfAbsent(entity, MasterThesaurus.cell(row, 2));
                }
            }
        } catch (IOException e) {
            logger.error("Cannot read the entity list " + entityListPath + ": " + e.getMessage());
        }
        MetaNetwork entityNet = new MetaNetwork("entityTopics");
        // entities must follow the order of the entity contexts, since e indexes entityTopic, and
        // must not outnumber them.
        for (int e = 0; e < entities.size(); e++) {
            String entityClass = classes.getOrDefault(entities.get(e), "agent");
            entityNet.node(entityClass, entities.get(e));
            for (int t = 0; t < indivTopics; t++) {
                // Only topics holding at least one of the entity's words get a link, weighted by
                // the word count rather than a proportion.
                if (entityTopic[e][t] > 0) {
                    entityNet.addLink(entityClass, entities.get(e), "topic", "entity topic " + (t + 1), entityTopic[e][t]);
                }
            }
        }
        addTopicWords(entityNet, "entity topic ", entityTopicWord);
        MetaNetwork pairNet = new MetaNetwork("pairTopics");
        for (int p = 0; p < pairs.size(); p++) {
            String first = entities.get(pairs.get(p)[0]);
            String second = entities.get(pairs.get(p)[1]);
            String firstClass = classes.getOrDefault(first, "agent");
            String secondClass = classes.getOrDefault(second, "agent");
            // The pair ends index entities directly, and their classes are chosen the same way as
            // for single entities.
            pairNet.addLink(firstClass, first, secondClass, second, pairs.get(p)[2]);
            // Marks the network between these two classes as undirected.
            pairNet.networks.get(firstClass + " x " + secondClass).directed = false;
            for (int t = 0; t < pairTopics; t++) {
                if (pairTopic[p][t] > 0) {
                    // Each pair becomes a node of class pair named "first & second".
                    pairNet.addLink("pair", first + " & " + second, "topic", "pair topic " + (t + 1), pairTopic[p][t]);
                }
            }
        }
        addTopicWords(pairNet, "pair topic ", pairTopicWord);
        for (MetaNetwork net : new MetaNetwork[] {entityNet, pairNet}) {
            // Each file is written on its own, so a failure on the first still lets the second be
            // tried; netPrefix is used as a folder.
            try {
                net.write(new File(netPrefix, net.id + ".xml"));
            } catch (Exception e) {
                logger.error("Cannot write " + new File(netPrefix, net.id + ".xml") + ": " + e.getMessage());
            }
        }
    }

    private void addTopicWords(MetaNetwork net, String prefix, int[][] topicWord) {
        for (int t = 0; t < topicWord.length; t++) {
            // Every topic gets a node even if it has no words, then links to its top words
            // weighted by count.
            net.node("topic", prefix + (t + 1));
            for (int word : topWords(topicWord[t])) {
                net.addLink("topic", prefix + (t + 1), "word", vocabulary.get(word), topicWord[t][word]);
            }
        }
    }

    /** The words of a topic with a count above 0, most frequent first, at most maxWordsPerTopic (-1: all). */
    private List<Integer> topWords(int[] counts) {
        List<Integer> words = new ArrayList<Integer>();
        for (int w = 0; w < counts.length; w++) {
            if (counts[w] > 0) {
                words.add(w);
            }
        }
        // Higher counts come first and ties go in vocabulary order. Words b, c and a with counts
        // 5, 2 and 5 come out as a, b, c.
        words.sort((a, b) -> counts[a] != counts[b] ? counts[b] - counts[a] : vocabulary.get(a).compareTo(vocabulary.get(b)));
        return maxWordsPerTopic < 0 || words.size() <= maxWordsPerTopic ? words : words.subList(0, maxWordsPerTopic);
    }

    /**
     * Writes netPrefix/topics.csv (topic,rank,word,count: the top words of every topic),
     * netPrefix/proportions.csv (context,topic,proportion: the topic proportions of every entity and pair)
     * and netPrefix/parameters.csv (name,value: the iterations run and the parameters).
     */
    public void writeReturnValues(String netPrefix) {
        List<String[]> topics = new ArrayList<String[]>();
        topics.add(new String[] {"topic", "rank", "word", "count"});
        // The first pass lists the entity topics and the second the pair topics, with ranks
        // starting at 1 in each topic.
        for (int pass = 0; pass < 2; pass++) {
            int[][] topicWord = pass == 0 ? entityTopicWord : pairTopicWord;
            for (int t = 0; t < topicWord.length; t++) {
                int rank = 0;
                for (int word : topWords(topicWord[t])) {
                    topics.add(new String[] {(pass == 0 ? "entity topic " : "pair topic ") + (t + 1), String.valueOf(++rank),
                            vocabulary.get(word), String.valueOf(topicWord[t][word])});
                }
            }
        }
        List<String[]> proportions = new ArrayList<String[]>();
        proportions.add(new String[] {"context", "topic", "proportion"});
        // Needs a completed runNubbi. Names come from the entity list of the last network
        // conversion, and "entity N" is used when that list is too short.
        for (int e = 0; e < entityTopic.length; e++) {
            addProportions(proportions, name(e), "entity topic ", entityTopic[e], entityTotal[e]);
        }
        for (int p = 0; p < pairTopic.length; p++) {
            addProportions(proportions, name(pairs.get(p)[0]) + " & " + name(pairs.get(p)[1]), "pair topic ", pairTopic[p], pairTotal[p]);
        }
        List<String[]> parameters = new ArrayList<String[]>();
        parameters.add(new String[] {"name", "value"});
        parameters.add(new String[] {"iterations", String.valueOf(iterations)});
        parameters.add(new String[] {"indivTopics", String.valueOf(indivTopics)});
        parameters.add(new String[] {"pairTopics", String.valueOf(pairTopics)});
        parameters.add(new String[] {"alpha", String.valueOf(alpha)});
        parameters.add(new String[] {"eta", String.valueOf(eta)});
        // The three xi values share one cell, separated by spaces.
        parameters.add(new String[] {"xi", xi[0] + " " + xi[1] + " " + xi[2]});
        try {
            MasterThesaurus.write(new File(netPrefix, "topics.csv").getPath(), topics);
            MasterThesaurus.write(new File(netPrefix, "proportions.csv").getPath(), proportions);
            MasterThesaurus.write(new File(netPrefix, "parameters.csv").getPath(), parameters);
        } catch (IOException e) {
            logger.error("Cannot write the topics to " + netPrefix + ": " + e.getMessage());
        }
    }

    private String name(int entity) {
        return entity < entities.size() ? entities.get(entity) : "entity " + (entity + 1);
    }

    private void addProportions(List<String[]> rows, String context, String prefix, int[] counts, int total) {
        for (int t = 0; t < counts.length; t++) {
            // Gives the smoothed share of topic t. Counts 3 and 1 with alpha 0.5 give 3.5 / 5 =
            // 0.7 and 0.3, and a context with no words gets equal shares.
            double proportion = (counts[t] + alpha) / (total + counts.length * alpha);
            // Locale.ROOT keeps a dot as the decimal mark whatever the default locale is.
            rows.add(new String[] {context, prefix + (t + 1), String.format(Locale.ROOT, "%.4f", proportion)});
        }
    }
}
