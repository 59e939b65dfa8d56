// PLACEHOLDER: written for real by issue 7
package abcd;

public class nf {
}
